/*
 * Generates the source of a Scala trait that turns MySQL connection settings into a HikariCP pool,
 * applies Liquibase migrations, and exposes a Slick database plus one DAO per model.
 * SqlConfiguration registers each setting as a project property while it is constructed, and
 * renders the trait body in value. SqlConfigurationFile wraps that trait in a Scala file with the
 * imports the body relies on. The name strings kept in the vals are also the abstract defs of the
 * generated trait, so the two stay in step.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.persistence.PersistenceConfiguration
import eu.lornelia.dry.generator.{ScalaFile, SimpleTrait}
import eu.lornelia.dry.util.StringUtil

/**
 * The type SqlConfiguration who defines connection to database.
 *
 * @param slickPersistence the slick persistence
 */
case class SqlConfiguration(slickPersistence: SqlLayer) extends SimpleTrait("SlickPersistenceConfiguration", Some(slickPersistence.packagee)) with PersistenceConfiguration {

  /**
   * Used both to register properties and to name the database in the JDBC URL.
   */
  val project = slickPersistence.project

  /**
   * Each string is used as a property identifier and as a def name in the generated code, so it
   * must be a valid Scala identifier.
   */
  val mysqlDriver = "mysqlDriver"
  val mysqlUrl = "mysqlURL"
  val mysqlUsername = "mysqlUserName"
  val mysqlPassword = "mysqlPassword"
  val mysqlCachePrepStmts = "mysqlCachePrepStmts"
  val mysqlPrepStmtCacheSize = "mysqlPrepStmtCacheSize"
  val mysqlPrepStmtCacheSqlLimit = "mysqlPrepStmtCacheSqlLimit"
  val mysqlUseServerPrepStmts = "mysqlUseServerPrepStmts"
  // These calls run during construction, so creating a SqlConfiguration changes the project as a
  // side effect.
  project.projectProperty(mysqlDriver, "mysql.driver", "com.mysql.jdbc.Driver", "com.mysql.jdbc.Driver")
  // For a project named shop, the first URL targets database shop and the second targets
  // shop_test.
  project.projectProperty(mysqlUrl, "mysql.url", s"jdbc:mysql://localhost:3306/${project.name}?useUnicode=true&characterEncoding=UTF-8", s"jdbc:mysql://localhost:3306/${project.name}_test?useUnicode=true&characterEncoding=UTF-8")
  project.projectProperty(mysqlUsername, "mysql.username", "root", "root")
  project.projectProperty(mysqlPassword, "mysql.password", "", "")
  project.projectProperty(mysqlCachePrepStmts, "mysql.cachePrepStmts", "true", "true")
  project.projectProperty(mysqlPrepStmtCacheSize, "mysql.prepStmtCacheSize", "250", "250")
  project.projectProperty(mysqlPrepStmtCacheSqlLimit, "mysql.prepStmtCacheSqlLimit", "2048", "2048")
  project.projectProperty(mysqlUseServerPrepStmts, "mysql.useServerPrepStmts", "true", "true")

  /**
   * The generated trait runs its steps in order: it builds the pool, then runs Liquibase on a
   * borrowed connection that is closed in finally, then wraps the pool in Slick. Each DAO line is
   * joined with a newline and two spaces to keep the indentation, so UserDao becomes val userDao:
   * UserDao = new UserDao.
   */
  override def value: Option[String] = Some( s"""{
       |
       |  def $mysqlDriver: String
       |  def $mysqlUrl: String
       |  def $mysqlUsername: String
       |  def $mysqlPassword: String
       |  def $mysqlCachePrepStmts: String
       |  def $mysqlPrepStmtCacheSize: String
       |  def $mysqlPrepStmtCacheSqlLimit: String
       |  def $mysqlUseServerPrepStmts: String
       |
       |  val hikariConfig = new HikariConfig()
       |  hikariConfig.setDriverClassName($mysqlDriver)
       |  hikariConfig.setJdbcUrl($mysqlUrl)
       |  hikariConfig.setUsername($mysqlUsername)
       |  hikariConfig.setPassword($mysqlPassword)
       |  hikariConfig.addDataSourceProperty("cachePrepStmts", $mysqlCachePrepStmts)
       |  hikariConfig.addDataSourceProperty("prepStmtCacheSize", $mysqlPrepStmtCacheSize)
       |  hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", $mysqlPrepStmtCacheSqlLimit)
       |  hikariConfig.addDataSourceProperty("useServerPrepStmts", $mysqlUseServerPrepStmts)
       |
       |  val dataSource = new HikariDataSource(hikariConfig)
       |
       |  val liquibaseConnection = dataSource.getConnection
       |  val liquibase = new Liquibase("META-INF/db/db-changelog.xml",
       |    new ClassLoaderResourceAccessor(), DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(liquibaseConnection)))
       |  try liquibase.update("test, production") finally liquibaseConnection.close()
       |
       |  val slickDb = Database.forDataSource(dataSource)
       |
       |  //DAO
       |  ${slickPersistence.models.map(model => s"val ${StringUtil.decapitalize(model.dao.name)}: ${model.dao.name} = new ${model.dao.name}").mkString("\n  ")}
       |
       |}""".stripMargin )
}

/**
 * The type SqlConfigurationFile generates scala file with SlickPersistenceConfiguration trait that
 * defines connection to database.
 *
 * @param sqlConfiguration the sql configuration
 */
case class SqlConfigurationFile(sqlConfiguration: SqlConfiguration) extends ScalaFile {
  override def name = sqlConfiguration.name

  /**
   * The get cannot fail here, because SqlConfiguration always passes Some package.
   */
  override def packagee = sqlConfiguration.packagee.get

  val project = sqlConfiguration.slickPersistence.project

  // These imports cover the Hikari, Liquibase and Slick names that the generated body refers to.
  importt("com.zaxxer.hikari.HikariConfig")
  importt("com.zaxxer.hikari.HikariDataSource")
  importt("liquibase.Liquibase")
  importt("liquibase.database.DatabaseFactory")
  importt("liquibase.database.jvm.JdbcConnection")
  importt("liquibase.resource.ClassLoaderResourceAccessor")
  importt("scala.slick.jdbc.JdbcBackend._")
  declaration(sqlConfiguration)

}
