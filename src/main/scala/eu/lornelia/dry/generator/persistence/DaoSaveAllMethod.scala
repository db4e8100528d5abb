/*
 * Describes a generated unit-returning save method that takes a list of the dao's model type; it
 * shares the name save with DaoSaveMethod.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.LIST
import eu.lornelia.dry.generator.Type
import eu.lornelia.dry.generator.UNIT

case class DaoSaveAllMethod(dao: Dao) extends DaoMethod {
  override def name: String = "save"
  override var typee: Type = UNIT.typee()
  property("entities", LIST.typee(dao.model.typee()))
  var value: Option[String] = None
}
