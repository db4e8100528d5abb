/*
 * Wraps a time held as a string, passed unchanged to Value with TIME.typee().
 */
package eu.lornelia.dry.generator

case class TimeValue(timeValue: String) extends Value(timeValue, TIME.typee())
