/*
 * Models a DAO count method whose return type is INT and whose name and parameters come from the
 * query.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.INT
import eu.lornelia.dry.generator.Type

case class DaoCountMethod(dao: Dao, query: Query) extends DaoMethod {

  var typee: Type = INT.typee()

  // Request properties without a default value become parameters of the method
  query.allRequestProperties filterNot (_.default.isDefined) foreach { requestProperty =>
    property(requestProperty.name, requestProperty)
  }

  val name: String =
    // The prefix depends only on the query's own requestProperties: with none the name is
    // "countAll" plus the query name, otherwise "count" plus it.
    if (query.requestProperties == Nil) {
      "countAll" + query.name(None)
    } else {
      "count" + query.name(None)
    }

  var value: Option[String] = None
}
