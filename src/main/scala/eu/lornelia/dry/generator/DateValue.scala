/*
 * Wraps a date held as a string, passed unchanged to Value with DATE.typee().
 */
package eu.lornelia.dry.generator

case class DateValue(dateValue: String) extends Value(dateValue, DATE.typee())
