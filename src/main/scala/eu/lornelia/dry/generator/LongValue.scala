package eu.lornelia.dry.generator

/**
 * The literal carries the L suffix, so LongValue(5000000000L) emits "5000000000L".
 */
case class LongValue(basicValue: Long) extends Value(basicValue.toString + "L", LONG.typee())
