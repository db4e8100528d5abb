package eu.lornelia.dry.generator

/**
  * Class used to keep generated constant value representations in scala code in DRY expressions, including type
  * of value.
  *
  * @param uuidValue string representation of constant value
  */
case class UuidValue(uuidValue: String = "null") extends Value(uuidValue, UUID.typee())
