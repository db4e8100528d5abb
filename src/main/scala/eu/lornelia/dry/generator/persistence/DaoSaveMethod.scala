/*
 * Describes a generated unit-returning save method that takes one entity of the dao's model type,
 * with value unset.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.Type
import eu.lornelia.dry.generator.UNIT

case class DaoSaveMethod(dao: Dao) extends DaoMethod {
  override def name: String = "save"
  override var typee: Type = UNIT.typee()
  property("entity", dao.model.typee())
  var value: Option[String] = None
}
