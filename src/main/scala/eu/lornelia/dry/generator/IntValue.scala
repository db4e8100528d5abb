/*
 * Wraps an Int as a Value emitting plain decimal text typed INT, so 42 gives "42".
 */
package eu.lornelia.dry.generator

case class IntValue(basicValue: Int) extends Value(basicValue.toString, INT.typee())
