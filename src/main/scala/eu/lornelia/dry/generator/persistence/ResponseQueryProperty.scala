/*
 * Immutable QueryProperty tying a basic name in its owning query to a persistence property.
 */
package eu.lornelia.dry.generator.persistence

case class ResponseQueryProperty(belongsTo: Query, basicName: String, mappedTo: PersistenceProperty) extends QueryProperty
