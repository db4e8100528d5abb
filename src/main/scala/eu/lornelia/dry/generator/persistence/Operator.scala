/*
 * Enumeration of the query operators EQUALS, IN and LIKE, aliased as Operator.
 */
package eu.lornelia.dry.generator.persistence

object Operator extends Enumeration {

  type Operator = Value
  val EQUALS, IN, LIKE = Value

}
