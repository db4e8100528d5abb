/*
 * Generates Scala source text for a Cassandra persistence layer. CassandraModel writes the entity
 * side: a constructor from a Row, accessors for referenced entities, and the conversions between
 * model types and stored column types. CassandraDao writes a GenericCassandraDao subclass with
 * CREATE and INSERT commands, statement binding and QueryBuilder method bodies. CassandraDaoFile
 * gathers imports and declarations into one file. The model finds its DAO through the persistence
 * layer, and the DAO calls back into the model's conversions, so declared column types, bound
 * values and read values agree: lists become '|'-joined text, enums their names, and dates and
 * times epoch millis.
 */
package eu.lornelia.dry.generator.persistence.noSql

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.persistence._
import eu.lornelia.dry.generator.service.Error

case class CassandraModel(persistence: NoSqlLayer, name: String)
  extends PersistenceModel {

  /**
   * Resolved through the persistence layer on first use. It is needed by the reference accessors
   * to build their lookup conditions.
   */
  lazy val dao = persistence.dao(this)

  /**
   * Every column passed in must carry a reference, since `reference.get` throws otherwise. Each
   * column yields a getter that queries the referenced table and a setter that stores the
   * referenced entity's key. The pairs are separated by a blank line. The generated getter calls
   * `iterator.next` and throws when no row matches.
   */
  def accessoriesMethodsForReferences(columns: List[PersistenceProperty]) = {
    columns.map(column => {
      val columnBasicName = column.basicName
      val referenceName = column.reference.get.belongsTo.name
      // This builds the lookup on the referenced table as one equality condition between the
      // referenced column and this column's value (the id inside an optional one).
      val findCondition = dao.searchByProperties(column.reference.get.belongsTo.query.equals(if (column.typee.isOptional) "id" else column.name, column.reference.get).requestProperties, "query")
      // For an optional column, the getter maps over the stored Option, so None yields None
      // without running a query. The setter keeps the Option around the referenced key.
      if (column.typee.isOptional) {
        s"""  def $columnBasicName(implicit session: ${CASSANDRA_SESSION.name}): Option[$referenceName] = ${column.name}.map(id => new $referenceName(session.execute(QueryBuilder.select().all().from("${column.reference.get.belongsTo.tableName}")$findCondition).iterator.next))
           |  def ${columnBasicName}_=($columnBasicName: Option[$referenceName])(implicit session: ${CASSANDRA_SESSION.name}) = ${column.name} = $columnBasicName.map(_.${column.reference.get.name})""".stripMargin
      } else {
        s"""  def $columnBasicName(implicit session: ${CASSANDRA_SESSION.name}): $referenceName = new $referenceName(session.execute(QueryBuilder.select().all().from("${column.reference.get.belongsTo.tableName}")$findCondition).iterator.next)
           |  def ${columnBasicName}_=($columnBasicName: $referenceName)(implicit session: ${CASSANDRA_SESSION.name}) = ${column.name} = $columnBasicName.${column.reference.get.name}""".stripMargin
      }
    }).mkString("\n\n")
  }

  /**
   * Properties are read in `properties` order, so the arguments line up with the primary
   * constructor. Each column is addressed by a companion constant; a property `age` on model
   * `User` is read through `User.AGE`.
   */
  override protected def modelCustoms: String =
    s"""
       |
       |  def this(row: Row) = this(
       |    ${properties.map(column => persistableTypeToRowType(column.typee, column.belongsTo.name + "." + column.name.toUpperCase)).mkString(",\n    ")}
       |  )
       |
       |""".stripMargin

  /**
   * Emits a statement that selects rows whose column equals the property's current value. It
   * throws the given error if any row exists.
   */
  def uniqueValidation(property: PersistenceProperty, error: Error, newPropertyValue: String): String = {
    s"""if (session.execute(QueryBuilder.select().all().from("$tableName").where(QueryBuilder.eq($name.${property.name.toUpperCase}, ${property.name}))).iterator().hasNext)  throw ${error.name}"""
  }

  /**
   * Option is unwrapped because only the inner type determines the column type. A declaration not
   * listed here fails with a MatchError while code is being generated.
   */
  def persistableTypeToDataType(persistableType: Type): String = persistableType.declaration match {
    case OPTION => persistableTypeToDataType(persistableType.wrappedType)
    case UUID => "DataType.uuid"
    case LONG => "DataType.bigint"
    case INT => "DataType.cint"
    case BOOLEAN => "DataType.cboolean"
    case TEXT | LIST => "DataType.text"
    case other: EnumerationTypeDeclaration => "DataType.text"
    case DOUBLE => "DataType.cdouble"
    // Dates and times are stored as bigint epoch millis, consistent with `convertToInternalType`
    // and `bindLine`.
    case TIME | DATE => "DataType.bigint"
  }

  /**
   * `name` is the source text of the column constant, not a column name, and it is pasted into
   * each getter call.
   */
  private def persistableTypeToRowType(dataType: Type, name: String): String = dataType.declaration match {
    // An optional property is read with its wrapped type's getter and wrapped in Some, or None when null.
    case OPTION => s"if (row.isNull($name)) None else Some(${persistableTypeToRowType(dataType.wrappedType, name)})"
    case enum: EnumerationTypeDeclaration => s"row.getString($name)"
    case UUID => s"row.getUUID($name)"
    case LONG => s"row.getLong($name)"
    case TIME | DATE => s"row.getLong($name)"
    case INT => s"row.getInt($name)"
    case BOOLEAN => s"row.getBool($name)"
    case TEXT | LIST => s"row.getString($name)"
    case DOUBLE => s"row.getDouble($name)"
  }

  // Lists are stored as '|'-joined text, enumerations by name, dates and times as epoch millis.
  override def convertToInternal(toBeConverted: Type): Type = toBeConverted.declaration match {
    case LIST => Type(TEXT)
    case DATE => Type(LONG)
    case TIME => Type(LONG)
    case enum: EnumerationTypeDeclaration => Type(TEXT)
    case _ => super.convertToInternal(toBeConverted)
  }
  /**
   * Builds the expression that turns a stored value `what` back into the model type. For a
   * List[String], the stored text "a|b" yields List("a", "b"). Enum lists look up each piece with
   * `withName`.
   */
  override def convertFromInternalType(internalType: Type, what: String, generalType: Type) = (internalType.declaration, generalType.declaration) match {
    // The emptiness guard makes an empty stored string decode to Nil, instead of one empty element
    // (or an enum value looked up by an empty name).
    case (TEXT, LIST) if generalType.wrappedType is TEXT => s"""if ($what.isEmpty) Nil else $what.split('|').toList"""
    case (TEXT, LIST) if generalType.wrappedType isEnum => s"""if ($what.isEmpty) Nil else $what.split('|').map(${generalType.wrappedType.declaration.name}.withName(_)).toList"""
    case (TEXT, enum: EnumerationTypeDeclaration) => s"""${enum.name}.withName($what)"""
    // Epoch millis are read back as a UTC DateTime, mirroring `getMillis` on the write side.
    case (LONG, TIME) => s"""new org.joda.time.DateTime($what, DateTimeZone.UTC)"""
    case (LONG, DATE) => s"""new org.joda.time.DateTime($what, DateTimeZone.UTC)"""
    case _ => super.convertFromInternalType(internalType, what, generalType)
  }

  /**
   * Builds the expression that turns a model value `what` into its stored form. For example,
   * List("a", "b") becomes "a|b", and an enum becomes its `name`.
   */
  override def convertToInternalType(generalType: Type, what: String, internalType: Type): String = (generalType.declaration, what, internalType.declaration) match {
    // The literal "Nil" case has to stay above the general case, so an empty list is written as the
    // empty-text constant rather than as generated `Nil.mkString("|")`. The Nil default is typed
    // List[Unit], so this case takes no element guard.
    case (LIST, "Nil", TEXT) => EMPTY_TEXT.value
    case (LIST, _, TEXT) if generalType.wrappedType is TEXT => s"""$what.mkString("|")"""
    case (LIST, _, TEXT) if generalType.wrappedType isEnum => s"""$what.map(_.name).mkString("|")"""
    case (enum: EnumerationTypeDeclaration, _, TEXT) => s"""$what.name"""
    case (TIME, _, LONG) => s"""$what.getMillis"""
    case (DATE, _, LONG) => s"""$what.getMillis"""
    case _ => super.convertToInternalType(generalType, what, internalType)
  }

}

/**
 * Generates the DAO class for one model. It relies on the model for column types and value
 * conversions.
 */
case class CassandraDao(persistence: NoSqlLayer, model: CassandraModel, genericDao: GenericCassandraDao) extends Dao {
  parent(genericDao)

  override def sessionType: TypeDeclaration = CASSANDRA_SESSION

  override def packagee: Option[String] = Some(persistence.packagee)

  /**
   * INSERT lists the column constants joined by ", " and puts one "?" per property, so three
   * properties give "VALUES (?, ?, ?);". `bindInsert` binds in the same property order, which
   * keeps each value aligned with its placeholder.
   */
  override def generate =
    s"""class $name extends GenericCassandraDao[${model.name}] {
       |
       |  override protected def table = "${model.tableName}"
       |
       |  override protected def createCommand = "CREATE TABLE IF NOT EXISTS ${model.tableName} (" +
       |  ${model.properties.map(createLine).mkString("\n  ")}
       |  ${generatePrimaryKeyLine(model.properties.filter(_.isPrimaryKey))}
       |    ");"
       |
       |  override protected def insertCommand = "INSERT INTO ${model.tableName} (" +
       |    ${model.properties.map(insertLine).mkString(" + \", \" +\n    ")} +
       |    ") " +
       |    "VALUES (${model.properties.map(column => "?").mkString(", ")});"
       |
       |  override protected def fromRow(row: Row): ${model.name} = new ${model.name}(row)
       |
       |  override protected def bindInsert(entity: ${model.name}): BoundStatement = {
       |    insertStatement.bind(
       |      ${model.properties.map(column => bindLine(column.typee, "entity." + column.name)).mkString(",\n      ")})
       |  }
       |
       |${generateIndices(model.indices)}$generateMethods
       |}"""

  /**
   * Emits a runtime `format` call producing "column type," from the companion constant and the
   * DataType's string form. The trailing `+` joins it to the next generated line.
   */
  private def createLine(column: PersistenceProperty) =
    s"""  "%s %s,".format(${column.belongsTo.name}.${column.name.toUpperCase}, ${model.persistableTypeToDataType(column.typee)}) +"""

  private def insertLine(column: PersistenceProperty) =
    s"${column.belongsTo.name}.${column.name.toUpperCase}"

  /**
   * Produces the boxed Java values that `bind` expects. An Option[Int] field `entity.age` becomes
   * `entity.age.map(value => int2Integer(value)).orNull`, so None is bound as null.
   */
  private def bindLine(dataType: Type, name: String): String = dataType.declaration match {
    case OPTION => s"$name.map(value => ${bindLine(dataType.wrappedType, "value")}).orNull"
    case UUID => s"$name"
    case LONG => s"long2Long($name)"
    case INT => s"int2Integer($name)"
    case BOOLEAN => s"boolean2Boolean($name)"
    case TEXT => s"$name"
    case LIST => model.convertToInternalType(dataType, name, TEXT.typee)
    // Dates and times are bound as epoch millis, matching the bigint column type and the
    // `getLong` read.
    case TIME | DATE => s"long2Long($name.getMillis)"
    case DOUBLE => s"double2Double($name)"
    case enum: EnumerationTypeDeclaration => s"$name.name"
  }

  /**
   * Save and update emit the same INSERT. In Cassandra, an INSERT whose primary key already exists
   * overwrites that row.
   */
  def saveMethodBody(method: DaoSaveMethod) = s"execute(bindInsert(entity))"

  def saveAllMethodBody(method: DaoSaveAllMethod) =
    s"""{
       |    executeAll(entities.map(bindInsert))
       |  }"""

  def updateMethodBody(method: DaoUpdateMethod) = s"execute(bindInsert(entity))"

  /**
   * Paging is done on the client: every matching row is fetched, then `from` rows are dropped and
   * at most `maxRowCount` are kept.
   */
  def findMethodBody(method: DaoFindMethod) =
    s"""{
       |    ${method.generateLogTrace}
       |    val query = QueryBuilder.select().all().from(table)${searchByProperties(method.query.requestProperties, "query")}
       |
       |
       |    ${if (method.query.isSingleResultRequest) "resultAsOption(query)" else "resultsAsList(query)"}${if (method.pageable) ".drop(from).take(maxRowCount)" else ""}
       |  }""".stripMargin

  /**
   * The count is the Int in the first column of the single result row.
   */
  def countMethodBody(method: DaoCountMethod) =
    s"""{
       |    ${method.generateLogTrace}
       |    val query = QueryBuilder.select().countAll().from(table)${searchByProperties(method.query.requestProperties, "query")}
       |
       |    execute(query).get.iterator().next().getInt(0)
       |  }""".stripMargin

  def deleteMethodBody(method: DaoDeleteMethod) =
    s"""{
       |    ${method.generateLogTrace}
       |    val query = QueryBuilder.delete().all().from(table)${searchByProperties(method.query.requestProperties, "query")}
       |
       |    executeDelete(query)
       |  }""".stripMargin

  /**
   * An empty result raises the model's doesn't-exist error instead of returning None.
   */
  def getMethodBody(method: DaoGetMethod) =
    s"""{
       |    ${method.generateLogTrace}
       |    val query = QueryBuilder.select().all().from(table)${searchByProperties(method.query.requestProperties, "query")}
       |
       |    resultAsOption(query).getOrElse(throw ${method.dao.model.doesntExistError.name})
       |  }""".stripMargin

  /**
   * Returns text that is appended to a query expression. The first condition goes in `.where(`,
   * the rest in `.and(`, so two properties give `.where(A)` and `.and(B)` on separate lines. An
   * empty list gives "". Only SAME requests with EQUALS are handled; other combinations raise a
   * MatchError.
   */
  def searchByProperties(properties: List[RequestQueryProperty], queryName: String) = {
    if (properties.nonEmpty) {
      properties.map(property => {
        val internalType = model.convertToInternal(property.typee)
        // Compares against the property's default value when one is set, otherwise against the
        // parameter named after the property, converted to the stored type.
        lazy val convertedProperty = model.convertToInternalType(property.typee, property.default.fold(property.name)(_.value), internalType)
        (property.typee.declaration, property.request, property.operator) match {
          case (OPTION, RequestType.SAME, Operator.EQUALS) => s"""QueryBuilder.eq(${property.mappedTo.belongsTo.name}.${property.mappedTo.name.toUpperCase}, ${convertedProperty})"""
          case (_, RequestType.SAME, Operator.EQUALS) =>
            s"""QueryBuilder.eq(${property.mappedTo.belongsTo.name}.${property.mappedTo.name.toUpperCase}, ${convertedProperty})"""
        }
      }).mkString("\n      .where(", ")\n      .and(", ")")
    } else {
      ""
    }
  }

  /**
   * No indices yields an empty string. Any index with other than exactly one property throws
   * NotImplementedError. Otherwise one column constant is listed per index.
   */
  private def generateIndices(indices: List[Index]) = {
    if (indices.isEmpty) {
      ""
    } else {
      if (indices.exists(_.properties.size != 1)) {
        throw new NotImplementedError()
      } else {
        val columns = indices.map(_.properties(0))
        val names = columns.map(column => column.belongsTo.name + "." + column.name.toUpperCase).mkString(", ")

        s"""  override protected def indices(): List[String] = {
         |    List($names)
         |  }"""
      }
    }

  }

  /**
   * At least one primary key column is required. Keys `id` and `ts` on model `Event` give
   * `"PRIMARY KEY (%s, %s)".format(Event.ID, Event.TS) +`.
   */
  private def generatePrimaryKeyLine(primaryKeys: List[PersistenceProperty]) = {
    if (primaryKeys.isEmpty) {
      throw new NotImplementedError()
    } else {
      val placeholders = primaryKeys.map(column => "%s").mkString(", ")
      val columns = primaryKeys.map(column => column.belongsTo.name + "." + column.name.toUpperCase).mkString(", ")
      s"""  "PRIMARY KEY ($placeholders)".format($columns) +"""
    }
  }

}

/**
 * Writes one file holding the model, its companion, its errors and the DAO, in that order.
 * `packagee.get` succeeds because CassandraDao always returns Some.
 */
case class CassandraDaoFile(dao: CassandraDao) extends ScalaFile {
  override def packagee: String = dao.packagee.get

  override def name: String = dao.name

  override def project: Project = dao.persistence.project

  importt(CASSANDRA_SESSION)
  // These imports supply Row, BoundStatement, DataType and QueryBuilder, which the generated code
  // uses without qualification.
  importt("com.datastax.driver.core._")
  importt("com.datastax.driver.core.querybuilder._")
  importt(s"${project.util.packagee}._")
  importt(s"${project.api.packagee}._")
  importt(UUID)
  importt("org.joda.time._")

  declaration(dao.model)
  declaration(dao.model.companion(false))
  dao.model.errors.foreach(declaration(_))
  declaration(dao)
}
