/*
 * Same fields as ResponseQueryProperty, but case-class equality means the two types never compare
 * equal.
 */
package eu.lornelia.dry.generator.persistence

case class SortQueryProperty(belongsTo: Query, basicName: String, mappedTo: PersistenceProperty) extends QueryProperty
