package eu.lornelia.dry.generator

/**
  * Class used to keep generated constant value representations in scala code in DRY expressions, including type
  * of value.
  *
  * @param uiddValue string representation of constant value
  */
case class UuidValue(uiddValue: String = "null") extends Value(uiddValue, UUID.typee())
