/*
 * Kinds of SQL join; Join treats only LEFT as optional.
 */
package eu.lornelia.dry.generator.persistence

object JoinType extends Enumeration {
  type JoinType = Value

  val INNER, LEFT, RIGHT, OUTER = Value
}
