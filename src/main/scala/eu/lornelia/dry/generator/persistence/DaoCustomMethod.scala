/*
 * Models a named DAO method whose return type is built from the given type declaration, with no
 * value.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.Type
import eu.lornelia.dry.generator.TypeDeclaration

case class DaoCustomMethod(dao: Dao, name: String, basicType: TypeDeclaration) extends DaoMethod {

  val value: Option[String] = None

  var typee: Type = new Type(basicType)
}
