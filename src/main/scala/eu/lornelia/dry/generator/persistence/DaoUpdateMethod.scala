/*
 * Describes a DAO update method that takes the model entity as its one parameter and returns UNIT.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.{ Type, UNIT }

case class DaoUpdateMethod(dao: Dao) extends DaoMethod {
  override def name: String = "update"
  override var typee: Type = UNIT.typee()

  property("entity", dao.model.typee())

  var value: Option[String] = None
}
