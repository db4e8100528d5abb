/*
 * Models a generated DAO find method, registering its parameters on construction and deriving its
 * name and return type from the query's table and joins.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator._

case class DaoFindMethod(dao: Dao, query: Query, pageable: Boolean, sortEnum: Option[EnumerationTypeDeclaration]) extends DaoMethod {
  // Only request properties without a default become parameters.
  query.allRequestProperties.filterNot(_.default.isDefined).foreach(requestProperty => property(requestProperty.name, requestProperty))
  if (pageable) {

    int(Property.FROM)
    int(Property.MAX_ROW_COUNT)
  }

  if (sortEnum.isDefined) {
    enum(Property.SORT_ORDER, SortOrder)
    // Sort order is required, while sort-by is optional.
    enum(Property.SORT_BY, sortEnum.get).optional
  }

  val name = {
    val propertiesNames = if (query.requestProperties.equals(Nil))
      "findAll" + query.name(None)
    else "find" + query.name(None)

    // For example, a paged, sortable query with no request properties gets "findAll", the query
    // name, then "PagedSortable".
    propertiesNames + (if (pageable) "Paged" else "") + (if (sortEnum.isDefined) "Sortable" else "")
  }

  // Folds several types into nested pairs, e.g. (a, b, c) becomes ((a, b), c)
  private def returnType(types: List[Type]): Type = types match {
    case head :: Nil => head
    case _ => TUPPLE.typee(returnType(types.dropRight(1)), types.last)
  }

  var typee: Type = {
    val tableType = query.table.typee()

    // The table type comes first, then each join's table type, wrapped in Option when the join is
    // optional.
    val types: List[Type] = tableType :: query.allJoins(parentOptional = false).map { case (join, optional) =>
      if (optional) OPTION.typee(join.query.table.typee())
      else join.query.table.typee()
    }

    // Single-result queries yield an Option, and all others yield a List.
    if (query.isSingleResultRequest) {
      OPTION.typee(returnType(types))
    } else {
      LIST.typee(returnType(types))
    }
  }

  var value: Option[String] = None
}
