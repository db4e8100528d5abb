/*
 * Enumeration of request types MANDATORY, SAME and OPTIONAL_REQUEST, aliased as RequestType.
 */
package eu.lornelia.dry.generator.persistence

object RequestType extends Enumeration {

  type RequestType = Value

  val MANDATORY, SAME, OPTIONAL_REQUEST = Value
}
