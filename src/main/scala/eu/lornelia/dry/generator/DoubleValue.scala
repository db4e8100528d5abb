/*
 * Wraps a Double as a Value whose emitted text is its toString, typed DOUBLE.
 */
package eu.lornelia.dry.generator

case class DoubleValue(basicValue: Double) extends Value(basicValue.toString, DOUBLE.typee())
