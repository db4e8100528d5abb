/*
 * Describes a query over one PersistenceModel. Fluent builders add request (filter), response and
 * sort properties, each returning this, and joins link child Query objects into a tree. The "all"
 * methods walk that tree depth-first, and a join marked optionalJoin makes every join and response
 * beneath it optional too. isSingleResultRequest uses the table's unique constraints to decide
 * whether a single row results, and name turns the requests and joins into a name.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.persistence.JoinType.JoinType
import eu.lornelia.dry.generator._

class Query(val table: PersistenceModel) extends Properties {

  /**
   * Every generic Properties factory throws, so properties reach a Query only through the request,
   * response and sort builders below.
   */
  override def text(basicName: String): Property = throw new IllegalStateException

  override def boolean(basicName: String): Property = throw new IllegalStateException

  override def int(basicName: String): Property = throw new IllegalStateException

  override def long(basicName: String): Property = throw new IllegalStateException

  override def double(basicName: String): Property = throw new IllegalStateException

  override def time(basicName: String): Property = throw new IllegalStateException

  override def date(basicName: String): Property = throw new IllegalStateException

  override def enum(basicName: String, basicType: EnumerationTypeDeclaration): Property = throw new IllegalStateException

  override def uuid(basicName: String): Property = throw new IllegalStateException

  override def file(basicName: String): Property = throw new IllegalStateException

  override def property(basicName: String, typee: Type): Property = throw new IllegalStateException

  override def property(basicName: String, otherProperty: Property): Property = throw new IllegalStateException

  def requestProperties: List[RequestQueryProperty] = properties.collect { case requestQueryProperty: RequestQueryProperty => requestQueryProperty }

  /**
   * Depth-first order: this query's request properties come first, then each join's, in join
   * order.
   */
  def allRequestProperties: List[RequestQueryProperty] = requestProperties ::: joins.flatMap(_.query.allRequestProperties)

  /**
   * The default is set on the property before it is added; None leaves it without one.
   */
  private def request(propertyName: String, mappedTo: PersistenceProperty, requestType: RequestType.RequestType,
                      operator: Operator.Operator, default: Option[Value]): this.type = {
    val requestQueryProperty = new RequestQueryProperty(this, propertyName, mappedTo, requestType, operator)
    if (default.isDefined) requestQueryProperty.default(default.get)
    add(requestQueryProperty)
    this
  }

  /**
   * Overloads equals with a request builder; it adds a filter and has nothing to do with object
   * equality.
   */
  def equals(propertyName: String, mappedTo: PersistenceProperty, default: Option[Value] = None): this.type =
    request(propertyName, mappedTo, RequestType.SAME, Operator.EQUALS, default)

  def like(propertyName: String, mappedTo: PersistenceProperty, default: Option[Value] = None): this.type =
    request(propertyName, mappedTo, RequestType.SAME, Operator.LIKE, default)

  def in(propertyName: String, mappedTo: PersistenceProperty, default: Option[Value] = None): this.type =
    request(propertyName, mappedTo, RequestType.SAME, Operator.IN, default)

  /**
   * The optional variants take no default, and isUniqueColumn never counts them towards
   * uniqueness.
   */
  def optionalEquals(propertyName: String, mappedTo: PersistenceProperty): this.type =
    request(propertyName, mappedTo, RequestType.OPTIONAL_REQUEST, Operator.EQUALS, None)

  def optionalLike(propertyName: String, mappedTo: PersistenceProperty): this.type =
    request(propertyName, mappedTo, RequestType.OPTIONAL_REQUEST, Operator.LIKE, None)

  def optionalIn(propertyName: String, mappedTo: PersistenceProperty): this.type =
    request(propertyName, mappedTo, RequestType.OPTIONAL_REQUEST, Operator.IN, None)

  def responseProperties: List[ResponseQueryProperty] = properties.collect { case responseQueryProperty: ResponseQueryProperty => responseQueryProperty }

  def allResponseProperties(parentOptional: Boolean): List[(ResponseQueryProperty, Boolean)] = {
    // Example: called with false on the root, a child join with optionalJoin true flags its own
    // responses and all deeper ones true, even under a non-optional grandchild join.
    responseProperties.map((_, parentOptional)) ::: joins.flatMap { join =>
      val optionalJoin = parentOptional || join.optionalJoin
      join.query.allResponseProperties(optionalJoin)
    }
  }

  def response(mappedTo: PersistenceProperty): this.type = response(mappedTo.name, mappedTo)

  def response(propertyName: String, mappedTo: PersistenceProperty): this.type = {
    add(new ResponseQueryProperty(this, propertyName, mappedTo))
    this
  }

  /**
   * The same name and column are added twice, once as a sort property and once as a response.
   */
  def sortableResponse(propertyName: String, mappedTo: PersistenceProperty): this.type = {
    sort(propertyName, mappedTo)
    response(propertyName, mappedTo)
  }

  def sortProperties: List[SortQueryProperty] = properties.collect { case sortQueryProperty: SortQueryProperty => sortQueryProperty }

  def allSortProperties: List[SortQueryProperty] = sortProperties ::: joins.flatMap(_.query.allSortProperties)

  def sort(propertyName: String, mappedTo: PersistenceProperty): this.type = {
    add(new SortQueryProperty(this, propertyName, mappedTo))
    this
  }

  /**
   * Appended to by addJoin, so joins keep the order they were added in, which the walkers and name
   * depend on.
   */
  var joins: List[Join] = Nil

  def allJoins(parentOptional: Boolean): List[(Join, Boolean)] = {
    joins.flatMap { join =>
      // Pre-order: each join comes before its descendants, carrying the optional flag inherited
      // from above.
      val optionalJoin = parentOptional || join.optionalJoin
      (join, optionalJoin) :: join.query.allJoins(optionalJoin)
    }
  }

  def allJoinTables: List[PersistenceModel] = {
    joins.flatMap { join => join.query.table :: join.query.allJoinTables }
  }

  def join(joinProperty: PersistenceProperty, newQuery: Query): this.type = join(JoinType.INNER, joinProperty, newQuery)

  def leftJoin(joinProperty: PersistenceProperty, newQuery: Query): this.type = join(JoinType.LEFT, joinProperty, newQuery)

  private def join(joinType: JoinType, joinProperty: PersistenceProperty, newQuery: Query): this.type = {
    addJoin(new Join(
      parent = this,
      joinProperty = joinProperty,
      query = newQuery,
      joinType = joinType
    ))
  }

  /**
   * Walks a path of join properties and reuses an existing join whose joinProperty matches. A step
   * with no such join creates one, so joinType applies only to newly created joins. An empty path
   * returns this.
   */
  def getJoin(joinProperties: List[PersistenceProperty], joinType: JoinType = JoinType.INNER): Query = joinProperties match {
    case Nil =>
      this
    case joinProperty :: tail =>
      joins.find(_.joinProperty == joinProperty) match {
        case Some(join) =>
          join.query.getJoin(tail, joinType)
        case None =>
          val newQuery =
            // A reference column joins to the referenced model's query; any other property is
            // taken as the owning side of a one-to-many collection.
            if (table.referenceColumns.contains(joinProperty))
            // join property is a reference
              joinProperty.reference.get.belongsTo.query
            else
            // join property is a part of one-to-many collection
              joinProperty.belongsTo.query

          val newJoin = new Join(
            parent = this,
            joinProperty = joinProperty,
            query = newQuery,
            joinType = joinType
          )

          addJoin(newJoin)
          // The rest of the path continues from the new child query, not from this one.
          newQuery.getJoin(tail, joinType)
      }
  }

  protected def addJoin(newJoin: Join): this.type = {
    joins :+= newJoin
    this
  }

  def isSingleResultRequest: Boolean = {
    // With no request properties, exists is false, so a query without filters is never
    // single-result.
    val isSingleByProperties = requestProperties.map(isUniqueColumn).exists(isUnique => isUnique)

    // Each join must itself be single-result or be a direct join.
    val isSingleByJoins = joins.isEmpty || joins.forall { join =>
      join.query.isSingleResultRequest || join.directJoin
    }

    isSingleByProperties && isSingleByJoins
  }

  /**
   * Optional requests may be left out at call time, and an IN request may match several values, so
   * neither can guarantee uniqueness.
   */
  def isUniqueColumn(property: RequestQueryProperty): Boolean = {
    if (property.operator != Operator.EQUALS)
      return false

    // Only MANDATORY and SAME requests can pin down a row.
    if (property.request != RequestType.MANDATORY && property.request != RequestType.SAME)
      return false

    // unique constraints on this column whose columns are all requested
    val uniqueConstraintsWithPropertyColumn = table.uniques.filter(_.properties.contains(property.mappedTo))
    val requestColumns = requestProperties.map(_.mappedTo)

    // Example: with a unique constraint on (a, b), requesting a alone gives false, while
    // requesting both a and b gives true. The other columns only need to be requested; their
    // operator is not checked here.
    uniqueConstraintsWithPropertyColumn.filter(_.properties.forall(requestColumns.contains)).nonEmpty
  }

  def getQueryWithPath(queryPath: List[PersistenceProperty]): Query = queryPath match {
    case head :: tail =>
      // Follows only existing joins. A step with no matching join makes head throw
      // NoSuchElementException.
      joins.filter(_.joinProperty == head).head.query getQueryWithPath tail
    case _ =>
      this
  }

  def secure(joinProperties: List[PersistenceProperty], mappedTo: PersistenceProperty): this.type = {
    // The equals request lands on the query at the end of the path, and missing joins on the way
    // are created as inner joins. The result is discarded so that chaining stays on this query.
    getJoin(joinProperties, JoinType.INNER) equals("_sessionUser", mappedTo)

    this
  }

  /**
   * Example: request id without a default, plus a direct join on "owner" whose query requests
   * email, gives "ByIdWithOwnerByEmail".
   */
  def name(path: Option[String]): String = {
    val queryPrefix = if (requestProperties.isEmpty) "" else "By"

    val requests = requestProperties.map { request =>
      request.default match {
        case Some(value: EnumerationValue) =>
          // An enumeration default is written as its name in lower case and then capitalised, e.g.
          // "StatusIsActive".
          s"${request.name.capitalize}Is${value.name.toLowerCase.capitalize}"
        case Some(value) =>
          s"${request.name.capitalize}Is${value.value}"
        case None =>
          request.name.capitalize
      }
    }.mkString

    val withJoins =
      if (joins.nonEmpty)
        joins
          .map { join =>
            // The prefix accumulates, so the names of nested joins include the segments of their
            // ancestors.
            val innerPath = {
              path.getOrElse("") + {
                if (join.directJoin) join.joinProperty.basicName.capitalize
                else join.joinProperty.belongsTo.name
              }
            }
            innerPath + join.query.name(Some(innerPath))
          }
          .mkString("With", "With", "")
      else ""

    queryPrefix + requests + withJoins
  }
}
