/*
 * Wraps a file value held as a string, passed unchanged to Value with FILE.typee().
 */
package eu.lornelia.dry.generator

case class FileValue(fileValue: String) extends Value(fileValue, FILE.typee())
