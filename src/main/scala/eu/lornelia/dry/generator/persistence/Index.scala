/*
 * Holds the list of persistence properties that one index covers.
 */
package eu.lornelia.dry.generator.persistence

case class Index(properties: List[PersistenceProperty])
