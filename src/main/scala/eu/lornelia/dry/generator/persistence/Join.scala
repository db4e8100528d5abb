/*
 * Joins a query onto a parent query through one property, with a join kind.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.persistence.JoinType.JoinType

case class Join(parent: Query, joinProperty: PersistenceProperty, query: Query, joinType: JoinType) {
  /**
   * True when the parent's own table lists the property among its reference columns.
   */
  val directJoin: Boolean = parent.table.referenceColumns.contains(joinProperty)

  def optionalJoin: Boolean = joinType == JoinType.LEFT
}
