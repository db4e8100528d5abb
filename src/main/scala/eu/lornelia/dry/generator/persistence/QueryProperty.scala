/*
 * A query-level property that takes its type from the persistence property it maps to.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.{Property, Type}

trait QueryProperty extends Property {
  def belongsTo: Query

  def mappedTo: PersistenceProperty

  override var typee: Type = mappedTo.typee
}
