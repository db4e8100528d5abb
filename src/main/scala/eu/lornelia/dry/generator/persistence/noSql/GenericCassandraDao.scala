/*
 * Generates the Scala source of an abstract Cassandra DAO base class and the file that holds it.
 * GenericCassandraDao sets up a SimpleClass as abstract, generic in T and with the logging class
 * as parent, and returns its whole body as one string template. GenericCassandraDaoFile puts that
 * class in the persistence layer's package and project and adds the imports the body's types need.
 * In the generated class, subclasses supply the table, commands, row mapping and insert binding,
 * and init must run before insertStatement is used, since it starts as null.
 */
package eu.lornelia.dry.generator.persistence.noSql

import eu.lornelia.dry.generator.persistence.{GenericDao, PersistenceLayer}
import eu.lornelia.dry.generator.{GenericTypeDeclaration, Project, ScalaFile, SimpleClass}
import eu.lornelia.dry.generator.util.Logging

/**
 * The generated class is named GenericCassandraDao and lives in the persistence layer's package.
 */
case class GenericCassandraDao(persistence: PersistenceLayer, logging: Logging) extends SimpleClass("GenericCassandraDao",
  Some(persistence.packagee)) with GenericDao {

  // Abstract because the body declares members with no implementation (table, createCommand,
  // insertCommand, fromRow, bindInsert) that each concrete DAO has to define.
  abstractt

  /**
   * The type parameter the body refers to as T in fromRow, bindInsert, resultsAsList and
   * resultAsOption.
   */
  val T = new GenericTypeDeclaration("T")
  generic(T)

  // The body calls logger without declaring it itself.
  parent(logging)

  /**
   * CASSANDRA_SESSION.name is substituted now, while each $$ becomes a single $ in the output, so
   * the generated error message interpolates command and e.getMessage at run time. stripMargin
   * drops everything up to each leading bar. In init, the table is created first, then its
   * indices, then the insert is prepared. For example, createIndex("users", "email") yields
   * "CREATE INDEX IF NOT EXISTS users_email ON users (email);". Every execute variant catches any
   * Throwable, logs it and returns None. As a result, a failed query gives an empty List from
   * resultsAsList, None from resultAsOption and false from executeDelete.
   */
  override def value: Option[String] = Some(
    s"""{
       |
       |  protected def table: String
       |  protected def createCommand: String
       |  protected def insertCommand: String
       |
       |  protected def fromRow(row: Row): T
       |  protected def bindInsert(entity: T): BoundStatement
       |  protected def indices(): List[String] = List()
       |
       |  var insertStatement:BoundStatement = null
       |
       |  def init(implicit session: ${CASSANDRA_SESSION.name}) {
       |    execute(createCommand)
       |    indices().foreach(index => execute(createIndex(table, index)))
       |
       |    insertStatement = prepare(insertCommand)
       |  }
       |
       |  protected def createIndex(table: String, column: String): String = {
       |    require(table.nonEmpty)
       |    require(column.nonEmpty)
       |
       |    val result = "CREATE INDEX IF NOT EXISTS %s ON %s (%s);".format(table + "_" + column, table, column)
       |    logger.debug("Created index for table %s and columnd %s : %s".format(table, column, result))
       |
       |    result
       |  }
       |
       |  protected def alterTableAddColumn(table: String, column: String, dataType: DataType): String = {
       |    "ALTER TABLE %s ADD %s %s;".format(table, column, dataType)
       |  }
       |
       |  protected def alterTableRemoveColumn(table: String, column: String): String = {
       |    "ALTER TABLE %s DROP %s;".format(table, column)
       |  }
       |
       |  protected def prepare(statement: String)(implicit session: ${CASSANDRA_SESSION.name}): BoundStatement = {
       |    require(statement.nonEmpty)
       |
       |    logger.trace("preparing statement: " + statement)
       |    val result = new BoundStatement(session.prepare(statement))
       |    result
       |  }
       |
       |  protected def execute(command: String)(implicit session: ${CASSANDRA_SESSION.name}): Option[ResultSet] = {
       |    require(command.nonEmpty)
       |
       |    try {
       |      val result = session.execute(command)
       |      Some(result)
       |    } catch {
       |      case e: Throwable => {
       |        logger.error(s"Error while executing command $$command with exception $${e.getMessage}.")
       |        None
       |      }
       |    }
       |  }
       |
       |  protected def executeAll(commands: List[Statement])(implicit session: CassandraSession): Option[ResultSet] = {
       |
       |    try {
       |      val batch = new BatchStatement()
       |      commands.foreach(batch.add)
       |      val result = session.execute(batch)
       |      Some(result)
       |    } catch {
       |      case e: Throwable => {
       |        logger.error("Error while executing commands %s with exception %s.".format(commands, e.getMessage()))
       |        None
       |      }
       |    }
       |  }
       |
       |  protected def executeAsync(command: String)(implicit session: ${CASSANDRA_SESSION.name}): Option[ResultSetFuture] = {
       |    require(command.nonEmpty)
       |
       |    try {
       |      val resultFuture = session.executeAsync(command)
       |      Some(resultFuture)
       |    } catch {
       |      case e: Throwable => {
       |        logger.error("Error while executing command %s with exception %s.".format(command, e.getMessage()))
       |        None
       |      }
       |    }
       |  }
       |
       |  protected def execute(command: Statement)(implicit session: ${CASSANDRA_SESSION.name}): Option[ResultSet] = {
       |
       |    require(command != null)
       |
       |    try {
       |      val result = session.execute(command)
       |      Some(result)
       |    } catch {
       |      case e: Throwable => {
       |        logger.error("Error while executing command %s with exception %s.".format(command, e.getMessage()))
       |        None
       |      }
       |    }
       |  }
       |
       |  protected def executeAsync(command: Statement)(implicit session:${CASSANDRA_SESSION.name}): Option[ResultSetFuture] = {
       |
       |    require(command != null)
       |
       |    try {
       |      val resultFuture = session.executeAsync(command)
       |      Some(resultFuture)
       |    } catch {
       |      case e: Throwable => {
       |        logger.error("Error while executing command %s with exception %s.".format(command, e.getMessage()))
       |        None
       |      }
       |    }
       |  }
       |
       |  protected def resultsAsList(query: Statement)(implicit session: ${CASSANDRA_SESSION.name}): List[T] = {
       |    val results = new ListBuffer[T]()
       |    val resultOption = execute(query)
       |    if (!resultOption.isDefined) return List()
       |    val iterator = resultOption.get.iterator()
       |    while (iterator.hasNext()) {
       |      val row = iterator.next()
       |      results += fromRow(row)
       |    }
       |    results.toList
       |  }
       |
       |  protected def resultAsOption(query: Statement)(implicit session: ${CASSANDRA_SESSION.name}): Option[T] = {
       |    val resultOption = execute(query)
       |    if (!resultOption.isDefined) return None
       |    val iterator = resultOption.get.iterator()
       |    if (iterator.hasNext()) {
       |      val row = iterator.next()
       |      return Some(fromRow(row))
       |    }
       |    None
       |  }
       |
       |  protected def executeDelete(query: Statement)(implicit session: com.datastax.driver.core.Session): Boolean = {
       |    val resultOption = execute(query)
       |    resultOption.isDefined
       |  }
       |
       |}""".stripMargin)
}

/**
 * Wraps one generated DAO class so it is written out as its own source file.
 */
case class GenericCassandraDaoFile(genericCassandraDao: GenericCassandraDao) extends ScalaFile {

  /**
   * The file name, package and project all come from the DAO and its persistence layer, so the
   * file sits with the rest of that layer.
   */
  override def name: String = genericCassandraDao.name

  override def packagee: String = genericCassandraDao.persistence.packagee

  override val project: Project = genericCassandraDao.persistence.project

  // Wildcard import for the driver types used in the body, such as Row, BoundStatement, ResultSet
  // and BatchStatement.
  importt("com.datastax.driver.core._")

  importt(genericCassandraDao.logging)
  // Needed by resultsAsList, which collects rows in a ListBuffer before turning them into a List.
  importt("scala.collection.mutable.ListBuffer")
  // Imports the session type whose name the template puts into the implicit parameter lists.
  importt(CASSANDRA_SESSION)

  // Adds the configured class and its string body to this file.
  declaration(genericCassandraDao)

}
