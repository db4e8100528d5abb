/*
 * Base for generated DAO methods: each gets an implicit session property typed from its dao, which
 * nonImplicitProperties filters out.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.Method
import eu.lornelia.dry.generator.Property

trait DaoMethod extends Method {

  def dao: Dao

  def nonImplicitProperties: List[Property] = properties.filterNot(_.isImplicit)

  property("session", dao.sessionType.typee()).implicitt

}
