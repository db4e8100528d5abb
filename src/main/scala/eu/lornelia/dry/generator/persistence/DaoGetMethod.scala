/*
 * Describes a DAO get method for a single-result query: request properties become parameters, and
 * the return type joins the table type with each joined table's type, wrapping optional joins in
 * OPTION.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.{ OPTION, TUPPLE, Type }

case class DaoGetMethod(dao: Dao, query: Query) extends DaoMethod {

  require(query.isSingleResultRequest, dao.name)
  query.allRequestProperties.foreach(requestProperty => property(requestProperty.name, requestProperty))

  val name = "get" + query.name(None)

  var typee: Type = {
    val types: List[Type] = query.table.typee() :: query.allJoins(false).map { case (join, optional) =>
      if (optional)
        OPTION.typee(join.query.table.typee())
      else
        join.query.table.typee()
    }
    returnType(types)
  }

  var value: Option[String] = None

  // Folds several types into nested tuples, left to right.
  private def returnType(types: List[Type]): Type = types match {
    case head :: Nil => head
    // For example, [A, B, C] becomes TUPPLE(TUPPLE(A, B), C); the list is never empty because the
    // table type heads it.
    case _           => TUPPLE.typee(returnType(types.dropRight(1)), types.last)
  }
}
