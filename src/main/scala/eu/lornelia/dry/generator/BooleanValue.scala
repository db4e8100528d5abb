/*
 * Wraps a Scala Boolean as a Value, passing its text "true" or "false" and BOOLEAN.typee().
 */
package eu.lornelia.dry.generator

case class BooleanValue(basicValue: Boolean) extends Value(basicValue.toString, BOOLEAN.typee())
