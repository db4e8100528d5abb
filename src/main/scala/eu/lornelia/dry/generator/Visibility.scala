/*
 * Defines three access levels, PRIVATE, PROTECTED and PUBLIC, as enumeration values.
 */
package eu.lornelia.dry.generator

object Visibility extends Enumeration {
  type Visibility = Value
  val PRIVATE, PROTECTED, PUBLIC = Value
}
