/*
 * Generates Scala source text for a Slick (MySQL driver) persistence layer: the entity model's
 * type conversions and reference accessors, a Table class with its projections and foreign keys,
 * and the DAO method bodies. SlickModel decides how each general type is stored (list and enum as
 * text, file as blob, date and time as SQL types) and emits the conversion expressions both ways.
 * SlickTable and SlickDao consume those conversions when they emit columns and query filters.
 * SlickDaoFile gathers imports and the model, companion, errors, table and DAO into one output
 * file.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.persistence._
import eu.lornelia.dry.generator.service.Error

case class SlickModel(persistence: SqlLayer, name: String) extends PersistenceModel {

  /**
   * Built on first use rather than when the model is constructed, so the SqlLayer receives an
   * already complete model.
   */
  lazy val dao = persistence.dao(this)
  /**
   * Every property passed in must have a reference, since reference.get throws on None. Each one
   * yields a getter that loads the referenced row by its referenced column with first, and a
   * setter that stores that column's value back into the property. The pairs are separated by a
   * blank line.
   */
  def accessoriesMethodsForReferences(properties: List[PersistenceProperty]): String = properties map { property =>
    val referenceToProperty = property.reference.get
    val referenceToModel = referenceToProperty.belongsTo
    // An optional reference gets Option-typed accessors mapped over the stored value, so an absent
    // id gives None instead of a query.
    if (property.typee.isOptional)
      s"""  def ${ property.basicName }(implicit session: ${ SLICK_SESSION.name }): Option[${ referenceToModel.name }] = ${ property.name }.map(id => TableQuery[${ referenceToModel.name }s].filter(_.${ referenceToProperty.name } === ${ property.name }).first)
         |  def ${ property.basicName }_=(${ property.basicName }: Option[${ referenceToModel.name }])(implicit session: ${ SLICK_SESSION.name }) = ${ property.name } = ${ property.basicName }.map(_.${ referenceToProperty.name })""".stripMargin
    else
      s"""  def ${ property.basicName }(implicit session: ${ SLICK_SESSION.name }): ${ referenceToModel.name } = TableQuery[${ referenceToModel.name }s].filter(_.${ referenceToProperty.name } === ${ property.name }).first
         |  def ${ property.basicName }_=(${ property.basicName }: ${ referenceToModel.name })(implicit session: ${ SLICK_SESSION.name }) = ${ property.name } = ${ property.basicName }.${ referenceToProperty.name }""".stripMargin
  } mkString "\n\n"

  /**
   * Emits a guard for the generated code that throws the given error when a row already holds
   * newPropertyValue in this property's column; the table class name is the model name plus "s".
   */
  def uniqueValidation(property: PersistenceProperty, error: Error, newPropertyValue: String) =
    s"if (TableQuery[${ name }s].filter(_.${ property.name } === $newPropertyValue).exists.run) throw ${ error.name }"

  /**
   * Chooses the stored column type. Lists and enums become text, files blobs, and Joda dates and
   * times the SQL date and timestamp types; anything else is left to the parent model.
   */
  override def convertToInternal(toBeConverted: Type): Type = toBeConverted.declaration match {
    case LIST => Type(TEXT)
    case FILE => Type(BLOB)
    case DATE => Type(DATE_SQL)
    case TIME => Type(TIME_SQL)
    case _: EnumerationTypeDeclaration => Type(TEXT)
    case _ => super.convertToInternal(toBeConverted)
  }

  override def convertFromInternalType(internalType: Type, what: String, generalType: Type): String = (internalType.declaration, generalType.declaration) match {
    // An empty string becomes Nil, because splitting it gives one empty element (which withName
    // would reject). Elements must not contain '|'.
    case (TEXT, LIST) if generalType.wrappedType.is(TEXT) => s"if ($what.isEmpty) Nil else $what.split('|').toList"
    // An enum list is read the same way, each element turned back into a value with withName;
    // convertToInternalType writes it with name, so both directions agree.
    case (TEXT, LIST) if generalType.wrappedType.isEnum => s"if ($what.isEmpty) Nil else $what.split('|').map(${ generalType.wrappedType.declaration.name }.withName(_)).toList"
    // A single enum column holds the value's name, so withName restores it and throws at run time
    // on an unknown name.
    case (TEXT, enum: EnumerationTypeDeclaration) => s"${ enum.name }.withName($what)"
    case (TIME_SQL, TIME) => s"new org.joda.time.DateTime($what)"
    case (DATE_SQL, DATE) => s"new org.joda.time.DateTime($what)"
    // JDBC blob positions start at 1, so this reads the whole blob; the length is narrowed to Int,
    // which limits the file size.
    case (BLOB, FILE) => s"$what.getBytes(1,$what.length.toInt)"
    case _ => super.convertFromInternalType(internalType, what, generalType)
  }

  /**
   * The inverse of convertFromInternalType, producing an expression that turns the general value
   * into its stored form. Cases are tried in order: the literal "Nil" must match before the
   * generic list cases, so it becomes EMPTY_TEXT's value instead of a call on Nil.
   */
  override def convertToInternalType(generalType: Type, what: String, internalType: Type): String = (generalType.declaration, what, internalType.declaration) match {
    case (LIST, "Nil", TEXT) => EMPTY_TEXT.value
    // For example, List("a", "b") is stored as "a|b", and reading it back splits on '|' into the
    // same two elements.
    case (LIST, _, TEXT) if generalType.wrappedType.is(TEXT) => s"""$what.mkString("|")"""
    case (LIST, _, TEXT) if generalType.wrappedType.isEnum => s"""$what.map(_.name).mkString("|")"""
    case (enum: EnumerationTypeDeclaration, _, TEXT) => s"""$what.name"""
    case (TIME, _, TIME_SQL) => s"new java.sql.Timestamp($what.getMillis)"
    case (DATE, _, DATE_SQL) => s"new java.sql.Date($what.getMillis)"
    case (FILE, _, BLOB) => s"new javax.sql.rowset.serial.SerialBlob($what)"
    case _ => super.convertToInternalType(generalType, what, internalType)
  }
}

/**
 * Takes its Scala class name from model.tableName, while the SQL table name passed to Table is
 * model.name.
 */
case class SlickTable(persistence: SqlLayer, model: SlickModel) extends Class {
  val packagee: Option[String] = Some(persistence.packagee)
  val name = model.tableName

  override def generate =
    s"""class $name(tag: Tag) extends Table[${ model.name }](tag, "${ model.name }") {
       |
       |${ columns(model.properties) }
       |
       |${ tupleUnapply(model.name, model.properties) }
       |
       |${ foreignKeys(model.name, model.properties) }
       |}""".stripMargin

  private def columns(property: List[PersistenceProperty]): String =
    (property map { column =>
      // A primary key column is also auto-increment, which the DAO's save bodies rely on when they
      // read the generated id back with returning.
      val primaryKeyParameters = if (column.isPrimaryKey) ", O.PrimaryKey, O.AutoInc" else ""
      val columnType = model.convertToInternal(column.typee).generate
      s"""  def ${ column.name } = column[$columnType]("${ column.name }"$primaryKeyParameters)"""
    }) mkString "\n"

  /**
   * Emits the default projection * and the ? projection. In ?, each non-nullable column is lifted
   * with .? and unwrapped again with .get, so a row whose first column is None maps to None. For
   * columns id (not nullable) and note (nullable), this gives "id.?, note" and "_1.get, _2".
   * Inserting through ? throws.
   */
  private def tupleUnapply(persistentClassName: String, columns: List[PersistenceProperty]) = {
    val names = columns map { _.name } mkString ", "
    val nullableNames = columns map { column =>
      if (column.nullable) column.name else column.name + ".?"
    } mkString ", "
    val indexedNames = columns.zipWithIndex map { columnWithIndex =>
      val (column, index) = columnWithIndex
      if (column.nullable) s"_${ index + 1 }"
      else s"_${ index + 1 }.get"
    } mkString ", "
    s"""  val create = $persistentClassName.apply _
       |  def * = ($names) <> (create.tupled, $persistentClassName.unapply)
       |  def ? = ($nullableNames).shaped.<>({r=>import r._; _1.map(_=> create.tupled(($indexedNames)))}, (_:Any) =>  throw new Exception("Inserting into ? projection not supported."))""".stripMargin
  }

  /**
   * Emits one foreign key per referenced property, named MODEL_PROPERTY_FK in upper case and
   * pointing at the referenced table's id; unreferenced properties give empty strings that are
   * dropped so no blank lines remain.
   */
  private def foreignKeys(persistentClassName: String, properties: List[PersistenceProperty]) =
    (properties map { property =>
      if (property.reference.isDefined)
        s"""  def ${ property.basicName }= foreignKey("${ persistentClassName.toUpperCase }_${ property.basicName.toUpperCase }_FK", ${ property.name }, TableQuery[${ property.reference.get.belongsTo.tableName }])(_.id)"""
      else ""
    } filter (!_.isEmpty)) mkString "\n"
}

case class SlickDao(persistence: SqlLayer, model: SlickModel, genericDao: GenericSlickDao) extends Dao {
  def sessionType: TypeDeclaration = SLICK_SESSION

  override def packagee: Option[String] = Some(persistence.packagee)
  val table = SlickTable(persistence, model)

  // Runs at construction, so the generic DAO type for this model is set as parent before any body
  // is generated.
  parent(genericDao.typee(model))

  override def saveMethodBody(method: DaoSaveMethod) =
    s"""{
       |    ${ method.generateLogTrace }
       |    val tableQuery = TableQuery[${ method.dao.model.name }s]
       |    val id = tableQuery returning tableQuery.map(_.id) += entity
       |    entity.id = id
       |    entity.persisted()
       |  }"""

  /**
   * The ids come back in insert order and are zipped with the entities, so each entity gets its
   * own id; zip stops at the shorter of the two.
   */
  override def saveAllMethodBody(method: DaoSaveAllMethod) =
    s"""{
       |    ${ method.generateLogTrace }
       |    val tableQuery = TableQuery[${ method.dao.model.name }s]
       |    val ids = tableQuery returning tableQuery.map(_.id) ++= entities
       |    ids.zip(entities).foreach(idWithEntity => {
       |      val id = idWithEntity._1
       |      val entity = idWithEntity._2
       |      entity.id = id
       |      entity.persisted()
       |    })
       |
       |  }"""

  override def updateMethodBody(method: DaoUpdateMethod) =
    s"""{
       |    ${ method.generateLogTrace }
       |    val tableQuery = TableQuery[${ method.dao.model.name }s]
       |    tableQuery.filter(_.id === entity.id).update(entity)
       |    entity.persisted()
       |  }"""

  /**
   * Builds the main query and one variable per join (query1, query2, ...), chains them with
   * makeJoins, and then maps, pages and picks one row or a list. The list pairs each query with
   * its join's optional flag; the main query counts as not optional.
   */
  override def findMethodBody(method: DaoFindMethod) = {

    val queries = (method.query, false) :: (method.query allJoins false map { joinWithOption => (joinWithOption._1.query, joinWithOption._2) })

    val customResultMapping = (queries map {
      // Slick nests joins to the left, ((q, q1), q2), so the main query sits under n-1 "._1"
      // steps. With one main query and two joins that gives "._1._1" for it, "._1._2" for the
      // first join and "._2" for the second.
      case query if method.query == query._1 => (1 to queries.size filter (_ > 1) map (_ => "._1")).mkString
      case query => (1 to (queries.size - (queries indexOf query)) filter (_ > 1) map (_ => "._1")).mkString + "._2" + (if (query._2) ".?" else "")
    })

    // Only needed when some join is optional: the result is rebuilt in the same nested shape with
    // .? on optional parts, e.g. "((result._1._1, result._1._2), result._2.?)".
    val resultMapping = if (queries forall (!_._2)) ""
    else s".map(result => ${ customResultMapping.tail.foldLeft("result" + customResultMapping.head)((a, b) => s"($a, result$b)") })"

    // Join variables are numbered by position in allJoins(false), the same numbering makeJoins
    // uses for their names.
    val joinQueries = (method.query.allJoins(false) map { join => generateQuery(s"query${ (method.query allJoins false indexOf join) + 1 }", join._1.query, method) }).mkString

    val pageable = if (method.pageable) ".drop(from).take(maxRowCount)" else ""
    val singleResult = if (method.query.isSingleResultRequest) ".firstOption" else ".list"
    s"""{
       |    ${ method.generateLogTrace }
       |${ generateQuery("query", method.query, method) }$joinQueries
       |    query${ makeJoins(method.query) }$resultMapping$pageable$singleResult
       |  }""".stripMargin
  }

  override def countMethodBody(method: DaoCountMethod) = {
    // Same query assembly as find, but with no sorting or paging; it ends in a row count.
    val joinQueries = (method.query.allJoins(false) map { join => generateQuery(s"query${ (method.query allJoins false indexOf join) + 1 }", join._1.query, method) }).mkString

    s"""{
       |    ${ method.generateLogTrace }
       |${ generateQuery("query", method.query, method) }$joinQueries
       |    query${ makeJoins(method.query) }.length.run
       |  }""".stripMargin
  }

  /**
   * Like find with a single row, but a missing row throws the model's doesntExist error instead of
   * giving None.
   */
  override def getMethodBody(method: DaoGetMethod) = {
    val joinQueries = (method.query.allJoins(false) map { join => generateQuery(s"query${ (method.query allJoins false indexOf join) + 1 }", join._1.query, method) }).mkString
    s"""{
       |    ${ method.generateLogTrace }
       |${ generateQuery("query", method.query, method) }$joinQueries
       |    query${ makeJoins(method.query) }.firstOption.getOrElse(throw ${ method.dao.model.doesntExistError.name })
       |  }""".stripMargin
  }

  /**
   * The generated body returns true when at least one row was deleted.
   */
  override def deleteMethodBody(method: DaoDeleteMethod) = {
    val joinQueries = (method.query.allJoins(false) map { join => generateQuery(s"query${ (method.query allJoins false indexOf join) + 1 }", join._1.query, method) }).mkString

    s"""{
       |    ${ method.generateLogTrace }
       |${ generateQuery("query", method.query, method) }$joinQueries
       |    query${ makeJoins(method.query) }.delete != 0
       |  }""".stripMargin
  }

  /**
   * Declares the query as a var with an explicit Query type so each later filter or sortBy can be
   * assigned back to it. Filters come first, then sorting, which is emitted only for find methods.
   */
  private def generateQuery(queryName: String, query: Query, method: DaoMethod) = {
    val sort = method match {
      case findMethod: DaoFindMethod => sortByProperties(query.sortProperties, queryName, findMethod.sortEnum)
      case _ => ""
    }
    s"""
        |    var $queryName: Query[${ query.table.tableName }, ${ query.table.tableName }#TableElementType, Seq] = TableQuery[${ query.table.tableName }]
        |${ searchByProperties(query.requestProperties, queryName) }$sort""".stripMargin
  }

  /**
   * sortEnum must be defined whenever sortProperties is non-empty; with an empty list no case is
   * built and nothing is emitted. Each case matches the enum value named by the property in upper
   * case, and an unknown or missing sort column leaves the query unsorted.
   */
  private def sortByProperties(sortProperties: List[SortQueryProperty], queryName: String, sortEnum: Option[EnumerationTypeDeclaration]) = {

    val cases = (sortProperties map { sortProperty =>
      s"      case Some(${ sortEnum.get.name }.${ sortProperty.name.toUpperCase }) => $queryName.sortBy(o => sort(o.${ sortProperty.mappedTo.name }, sortOrder))"
    }) mkString "\n"

    if (sortProperties.nonEmpty)
      s"""    $queryName = sortColumn match {
       |$cases
       |      case _ => $queryName
       |    }
       |""" else ""
  }

  private def searchByProperties(properties: List[RequestQueryProperty], queryName: String) = {
    import RequestType._
    import Operator._

    (properties map { property =>
      val requestType = property.request
      val operator = property.operator
      val propertyName = property.name
      val internalType = model.convertToInternal(property.typee)
      val columnName = property.mappedTo.name
      // Uses the default's literal in place of the parameter name when a default exists. It is
      // lazy because the IN cases read the raw parameter and never need it.
      lazy val convertedProperty = model.convertToInternalType(property.typee, property.default.fold(property.name)(_.value), internalType)

      // @formatter:off
      (requestType, operator) match {
        // Cases are tried top to bottom, so these more specific optional and list guards must stay
        // above the generic SAME and OPTIONAL_REQUEST cases. A combination that no case covers
        // throws a MatchError while generating.
        case (SAME,             EQUALS) if property.mappedTo.typee.isOptional => s"""    $convertedProperty match {
             |      case Some(value) => $queryName = $queryName.filter(_.$columnName ${daoOperator(operator)} ${operatorValue(operator,"value")})
             |      case None => $queryName = $queryName.filter(_.$columnName.isEmpty)
             |    }
             |""".stripMargin
        // The outer Option says whether to filter at all; the inner one chooses between matching a
        // value and requiring an empty column.
        case (OPTIONAL_REQUEST, EQUALS) if property.mappedTo.typee.isOptional => s"""    if ($convertedProperty.isDefined) $convertedProperty.get match {
             |      case Some(value) => $queryName = $queryName.filter(_.$columnName ${daoOperator(operator)} ${operatorValue(operator,"value")})
             |      case None => $queryName = $queryName.filter(_.$columnName.isEmpty)
             |    }
             |""".stripMargin
        case (SAME, EQUALS)  if property.mappedTo.typee.isList => s"""    $queryName = $queryName.filter(_.$columnName === $convertedProperty)
             |""".stripMargin
        // Every list element must occur as a substring: one LIKE filter per element, combined as
        // AND.
        case (SAME, LIKE) if property.typee.isList => s"""    for (value <- $propertyName)
             |      $queryName = $queryName.filter(_.$columnName ${daoOperator(LIKE)} ${operatorValue(LIKE, "value.toString")})
             |""".stripMargin
        case (OPTIONAL_REQUEST, EQUALS) if property.mappedTo.typee.isList => s"""    if ($convertedProperty.isDefined)
             |      if (!$convertedProperty.get.isEmpty)
             |        $queryName = $queryName.filter(_.$columnName === $convertedProperty.get)
             |""".stripMargin
        case (OPTIONAL_REQUEST, IN) if property.mappedTo.typee.isList => s"""    if ($propertyName.isDefined)
             |      for (value <- $propertyName.get)
             |        $queryName = $queryName.filter(_.$columnName ${daoOperator(LIKE)} ${operatorValue(LIKE, "value.toString")})
             |""".stripMargin
        case (SAME, _) => s"""    $queryName = $queryName.filter(_.$columnName ${daoOperator(operator)} ${operatorValue(operator, convertedProperty)})
             |""".stripMargin
        case (OPTIONAL_REQUEST, EQUALS | LIKE) => s"""    if ($convertedProperty.isDefined)
             |      $queryName = $queryName.filter(_.$columnName ${daoOperator(operator)} ${operatorValue(operator, convertedProperty + ".get")})
             |""".stripMargin
        // A missing or empty set adds no filter; otherwise each element is converted to its stored
        // type, unwrapping Option and then the collection to reach the element type.
        case (OPTIONAL_REQUEST, IN) => s"""    if ($propertyName.isDefined)
             |      if (!$propertyName.get.isEmpty)
             |        $queryName = $queryName.filter(_.$columnName inSetBind $propertyName.get.map(value => ${model.convertToInternalType(property.typee.wrappedType.wrappedType, "value", model.convertToInternal(property.typee.wrappedType.wrappedType))}))
             |""".stripMargin
      }
      // @formatter:on
    }) mkString
  }

  private def daoOperator(operator: Operator.Operator) = operator match {
    case Operator.EQUALS => "==="
    case Operator.IN => "inSetBind"
    case Operator.LIKE => "like"
  }

  private def operatorValue(operator: Operator.Operator, value: String) = operator match {
    case Operator.EQUALS | Operator.IN => value
    // LIKE matches a substring, so value becomes "%"+value+"%" in the generated code.
    case Operator.LIKE => "\"%\"+" + value + "+\"%\""
  }

  /**
   * Emits one join call per join in allJoins(false) order. joinPath walks the left-nested tuple
   * built so far to reach the join's parent. With the main query as parent, join k needs k-1 "._1"
   * steps, so join 1 uses "_" and join 2 uses "_._1". For parent queryP (index p from 0), it needs
   * max(0, k-p-2) "._1" then "._2"; for example, join 3 with parent query1 uses "_._1._2".
   */
  private def makeJoins(query: Query) = {
    val joins = query.allJoins(false) map { _._1 }
    val queries = query.allJoins(false) map { _._1.query }
    (joins map { join =>
      val joinOrderNumber = (joins indexOf join) + 1
      val queryName = s"query$joinOrderNumber"
      val joinPath =
        if (join.parent == query)
          ((1 to joinOrderNumber) filter (_ >= 2) map (_ => "._1")).mkString
        else {
          val parentOrderNumber = queries indexOf join.parent
          ((1 to (joinOrderNumber - parentOrderNumber)) filter (_ >= 3) map (_ => "._1")).mkString + "._2"
        }

      val joinType = join.joinType match {
        case JoinType.INNER => "join"
        case JoinType.LEFT => "leftJoin"
        case JoinType.RIGHT => "rightJoin"
        case JoinType.OUTER => "outerJoin"
      }

      // A direct join compares the parent's join property with the joined table's id; otherwise
      // the parent's id is compared with the joined table's property.
      val condition = if (join.directJoin) s"_$joinPath.${join.joinProperty.name} === _.id" else s"_$joinPath.id === _.${join.joinProperty.name}"

      s".$joinType($queryName).on($condition)"
    }) mkString
  }
}

/**
 * Packs everything for one DAO into a single generated file. packagee.get holds because SlickDao
 * always returns Some.
 */
case class SlickDaoFile(dao: SlickDao) extends ScalaFile {
  def project: Project = dao.persistence.project

  def name: String = dao.name

  def packagee: String = dao.packagee.get

  // Registered at construction, together with the declarations below: Joda time, the MySQL Slick
  // API, the session type, the project's util and api packages, and the SQL date, time and blob
  // types.
  importt("org.joda.time._")
  importt("scala.slick.driver.MySQLDriver.simple._")
  importt(SLICK_SESSION)
  importt(project.util.packagee + "._")
  importt(project.api.packagee + "._")
  importt(DATE_SQL)
  importt(TIME_SQL)
  importt(BLOB)

  declaration(dao.model)
  declaration(dao.model.companion(true))
  dao.model.errors foreach declaration
  declaration(dao.table)
  declaration(dao)
}
