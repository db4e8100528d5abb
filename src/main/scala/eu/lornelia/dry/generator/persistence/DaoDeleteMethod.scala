package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.BOOLEAN

/**
 * Represents method in DAO for deleting entities.
 *
 * @param dao    [[Dao]] to which this method belongs
 * @param query  [[Query]] that this method is executing
 */
case class DaoDeleteMethod(dao: Dao, query: Query) extends DaoMethod {

  // Construction throws IllegalArgumentException unless the query is a single-result request.
  require(query.isSingleResultRequest)

  // Each request property of the query is registered under its own name.
  query.allRequestProperties.foreach(requestProperty => property(requestProperty.name, requestProperty))

  override val name: String = "delete" + query.name(None)
  override var typee = BOOLEAN.typee()
  var value: Option[String] = None
}
