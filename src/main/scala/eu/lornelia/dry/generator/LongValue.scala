package eu.lornelia.dry.generator

/**
 * Long.toString adds no suffix, so LongValue(5000000000L) emits "5000000000".
 */
case class LongValue(basicValue: Long) extends Value(basicValue.toString, LONG.typee())
