/*
 * Describes a generated application as a mutable model and writes its source tree from that model.
 * Developers, properties and enumerations are collected in buffers. The SQL, NoSQL, REST and
 * web-client layers are built on first use and share util's logging. generate() reads back the
 * model file, clears src and config, rewrites the model file, then saves each piece. Every model
 * call must happen before generate(), because generate() saves only the optional layers that
 * already exist.
 */
package eu.lornelia.dry.generator

import java.io.File

import eu.lornelia.dry.generator.api._
import eu.lornelia.dry.generator.client.WebClient
import eu.lornelia.dry.generator.persistence.noSql.{CassandraModel, NoSqlLayer}
import eu.lornelia.dry.generator.persistence.sql.{SlickModel, SqlLayer}
import eu.lornelia.dry.generator.persistence.{EnumerationFile, SortOrder}
import eu.lornelia.dry.generator.rest.{Rest, RestLayer}
import eu.lornelia.dry.generator.service.{BadrequestError, DataConstraintError, ServiceLayer, UnauthorizedError}
import eu.lornelia.dry.generator.util.UtilLayer

import scala.collection.mutable.ListBuffer
import scala.util.{Failure, Success, Try}

case class Project(defaultPackagePrefix: String, name: String) {

  /**
   * For prefix "eu.lornelia" and name "shop" this is "eu.lornelia.shop", and mainScalaPath gives
   * "src/main/scala/eu/lornelia/shop".
   */
  val packagee: String                          = s"$defaultPackagePrefix.$name"
  /**
   * The package is a parameter rather than the packagee field, so callers can get paths for
   * subpackages, e.g. "a.b.persistence" gives "src/main/scala/a/b/persistence".
   */
  def mainScalaPath(packagee: String): String   = s"src/main/scala/${packagee.replace('.', '/')}"
  def testScalaPath(packagee: String): String   = s"src/test/scala/${packagee.replace('.', '/')}"
  private val _developers                       = new ListBuffer[Developer]
  def developers: List[Developer]               = _developers.toList
  /**
   * Each call appends a new Developer, even for a repeated name, and generate() writes a property
   * file and a logback file per developer, each in a normal and a test variant.
   */
  def developer(name: String): Developer        = {
    val developer = Developer(name)
    _developers += developer
    developer
  }
  private val _projectProperties                = new ListBuffer[ProjectProperties]
  def projectProperties: List[ProjectProperties]         = _projectProperties.toList
  def projectProperty(
    name: String,
    key: String,
    defaultValue: String,
    testDefaultValue: String
  ): ProjectProperties = {
    val projectProperty = ProjectProperties(name, key, defaultValue, testDefaultValue)
    _projectProperties += projectProperty
    projectProperty
  }
  var security: Option[Security]                = None
  /**
   * Seeded with SortOrder, so the list is never empty and generate() writes EnumerationFile in
   * every run.
   */
  private val _enumerations                     = new ListBuffer[EnumerationTypeDeclaration]() += SortOrder
  def enumerations: List[EnumerationTypeDeclaration]     = _enumerations.toList
  def enumeration(name: String)                 = {
    // New enumerations are placed in the project's persistence package.
    val newEnum = EnumerationTypeDeclaration(name, Some(s"$packagee.persistence"))
    _enumerations += newEnum
    newEnum
  }
  val util                                      = UtilLayer(this)
  var sql: Option[SqlLayer]                     = None
  /**
   * The first call creates the SqlLayer, and later calls add models to that same layer.
   */
  def sqlModel(name: String): SlickModel        = {
    if (sql.isEmpty)
      sql = Some(SqlLayer(this, util.logging))
    sql.get.model(name)
  }
  var noSql: Option[NoSqlLayer]                 = None
  def noSqlModel(name: String): CassandraModel  = {
    if (noSql.isEmpty)
      noSql = Some(NoSqlLayer(this, util.logging))
    noSql.get.model(name)
  }
  /**
   * Lazy, but generate() always saves service and api, so both layers are built even if the model
   * never touched them.
   */
  lazy val service                              = ServiceLayer(this, util.logging)
  def badRequestError(name: String): BadrequestError       = service.badRequestError(name)
  def dataConstraintError(name: String): DataConstraintError = service.dataConstraintError(name)
  def unauthorizedError(name: String): UnauthorizedError    = service.unauthorizedError(name)
  lazy val api: ApiLayer                        = ApiLayer(this, util.logging, service)
  def api(name: String): Api                    = api.add(name)
  var rest: Option[RestLayer]                   = None
  def post(apiMethod: ApiMethod, url: String): Rest = rest(apiMethod, url, POST)
  def put(apiMethod: ApiMethod, url: String): Rest  = rest(apiMethod, url, PUT)
  def delete(apiMethod: ApiMethod, url: String): Rest  = rest(apiMethod, url, DELETE)
  def get(apiMethod: ApiMethod, url: String, maxAge: Option[Long]): Rest  = rest(apiMethod, url, GET(maxAge))
  /**
   * The RestLayer is created on the first route, so a project with no routes writes no REST files.
   */
  def rest(apiMethod: ApiMethod, url: String, apiType: RestType): Rest     = {
    if (rest.isEmpty) {
      rest = Some(RestLayer(this, util.logging))
    }
    rest.get.add(apiMethod, url, apiType)
  }
  lazy val appConfiguration: AppConfiguration   = AppConfiguration(this)
  /**
   * Forces the api layer, because the test configuration is built from its apiConfiguration.
   */
  lazy val appTestConfiguration: AppTestConfiguration = AppTestConfiguration(this, api.apiConfiguration)
  lazy val appCoreTest: AppCoreTest             = AppCoreTest(this)
  var webClient: Option[WebClient]              = None
  /**
   * Creates the WebClient on first access and caches it in webClient, so the client is saved only
   * if web was called.
   */
  def web: WebClient                            = webClient match {
    case Some(client) => client
    case None => webClient = Some(WebClient(this))
      webClient.get
  }

  def generate() = {

    // the model definition is read before the source tree is wiped, so it can be written back afterwards
    val modelPath = s"src/main/scala/${getClass.getName.replace('.', '/').replace("$", "")}.scala"
    // Wrapped in Try so a missing or unreadable model file becomes a Failure and only a warning
    // below.
    val modelContent = Try(FileUtil.readFile(modelPath))

    val src = new File("src")
    if(src.exists()) {
      FileUtil.deleteSubDirectories(src)
    }

    val config = new File("config")
    if(config.exists()) {
      FileUtil.deleteSubDirectories(config)
    }

    // The content read before the wipe is written back to the same path.
    modelContent match {
      case Success(content) =>
        SimpleFile(path = modelPath, content = content).save()
      case Failure(_) =>
        println(s"WARN - To be able to perserve model, it must be in a file with same name and path: $modelPath")
    }

    PomXmlFile(this).save()
    developers.foreach { developer =>
      PropertyFile(this, developer, test = false).save()
      PropertyFile(this, developer, test = true).save()
      LogbackXmlFile(this, developer, test = false).save()
      LogbackXmlFile(this, developer, test = true).save()
    }
    if (enumerations.nonEmpty) {
      EnumerationFile(this).save()
    }
    if (sql.nonEmpty) {
      sql.get.save()
    }
    if (noSql.nonEmpty) {
      noSql.get.save()
    }
    // Saved in a fixed order: util, then service, then api, then the optional rest and web client.
    util.save()
    service.save()
    api.save()

    if (rest.isDefined) {
      rest.get.save()
    }
    if (webClient.isDefined) {
      webClient.get.save()
    }

    AppConfigurationFile(appConfiguration).save()
    AppTestConfigurationFile(appTestConfiguration).save()
    AppCoreTestFile(appCoreTest).save()
  }
}
