/*
 * Generates the source of a Scalatra servlet: HttpApi models the class, taking its parents,
 * injected fields and body from the project and its Rest definitions, and RestApiFile places it in
 * a Scala file with the imports it needs. For each Rest, generateRest emits one route. The route
 * opens a Slick session or transaction when needed, reads URL, query, body and security values,
 * calls the API method, updates the security token and cache headers, and returns the response.
 * extractPropertyFromRequest picks the request-reading expression for each property type.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.api.{DTO, GET}
import eu.lornelia.dry.generator.api.SessionHandling.{CLEAR, STORE}
import eu.lornelia.dry.generator.persistence.noSql.CASSANDRA_SESSION
import eu.lornelia.dry.generator.persistence.sql.{SLICK_DB, SLICK_SESSION}
import eu.lornelia.dry.util.StringUtil._

object LifeCycle extends SimpleClass("LifeCycle", Some("org.scalatra"))

object JacksonJsonSupport extends SimpleTrait("JacksonJsonSupport", Some("org.scalatra.json"))

object GZipSupport extends SimpleTrait("GZipSupport", Some("org.scalatra"))

object ScalatraServlet extends SimpleClass("ScalatraServlet", Some("org.scalatra"))

case class HttpApi(restLayer: RestLayer) extends SimpleClass("HttpApi", Some(restLayer.packagee)) {

  val project: Project = restLayer.project

  parent(restLayer.abstractSecuredServlet)
  parent(JacksonJsonSupport)
  parent(GZipSupport)
  parent(restLayer.cacheControlSupport)

  // The slickDb field exists only with an SQL layer, and generated routes call slickDb.withSession
  // or withTransaction, so such routes compile only when this field is present.
  if (project.sql.nonEmpty) {
    property("slickDb", SLICK_DB.typee())
  }
  if (project.noSql.nonEmpty) {
    // Marked implicit so API methods receive the Cassandra session implicitly, which is why
    // implicit parameters are dropped from the generated call below.
    property("cassandraDbSession", CASSANDRA_SESSION.typee()).implicitt
  }

  // One field per API, named by decapitalizing its name (UserApi becomes userApi); generateRest
  // builds the call target with the same decapitalize, so the two must stay in step.
  project.api.apis.foreach(api => property(decapitalize(api.name), api.typee()))

  /**
   * The before() filter sets a JSON content type for every route, and the routes are joined with
   * newlines inside the class body.
   */
  override def value: Option[String] = Some(
    s"""{
       |
       |  before() {
       |    contentType = formats("json")
       |  }
       |
       |${restLayer.rests.map(generateRest).mkString("\n")}
       |}""".stripMargin)

  private def generateRest(rest: Rest): String = {
    val restMethod = rest.method
    // A session is opened only when some parameter of the target method has the SLICK_SESSION
    // type; transactional methods get withTransaction, others withSession.
    val slickRequireSession = restMethod.properties.exists(_.typee.declaration == SLICK_SESSION)
    val slickSession = if (slickRequireSession) {
      if (restMethod.isTransactional)
        s"""
             |    slickDb.withTransaction {  implicit session: ${ SLICK_SESSION.name} =>""".stripMargin

      else
        s"""
             |    slickDb.withSession {  implicit session: ${ SLICK_SESSION.name} =>""".stripMargin
    } else {
      ""
    }

    // Extra indentation for lines nested inside the session block, whose closing brace is emitted
    // at the end only when slickRequireSession holds.
    val space = if (slickRequireSession) "  " else ""

    // Each URL parameter yields two generated lines, a typed val read from the request and a trace
    // log of its value.
    val extractUrlProperties = rest.urlParameters.map { property =>
      List(
        s"""$space    val ${property.name}: ${property.typee.generate} = ${extractPropertyFromRequest(property)}""",
        s"""${space}    logger.trace("${property.name.capitalize}:" + ${property.name})"""
      )
    }.flatten

    val extractQueryProperties = rest.queryProperties.map { property =>
      List(
        s"""$space    val ${property.name}: ${property.typee.generate} = ${extractPropertyFromRequest(property)}""",
        s"""${space}    logger.trace("${property.name.capitalize}:" + ${property.name})"""
      )
    }.flatten

    val extractBody = rest.bodyDto.map { bodyDto =>
      List(
        s"""$space    val body:${bodyDto.name} = parsedBody.extract[${bodyDto.name}]""",
        s"""${space}    logger.trace("Body:" + body)"""
      )
    }.getOrElse(List.empty)

    val securityProperty = rest.securityProperty.map { property =>
      List(s"""$space    val ${property.name}: ${property.typee.generate} = securityToken""")
    }.getOrElse(List.empty)

    // Declarations are emitted in this order: URL, query, body, then security token.
    val requestExtracting = extractUrlProperties ::: extractQueryProperties ::: extractBody ::: securityProperty

    // Implicit parameters are left out because the implicit session and cassandraDbSession supply
    // them. A DTO parameter is rebuilt from its fields: a field also found in the body DTO reads
    // body.field, and any other field reads the local variable of that name; a plain parameter
    // does the same.
    val methodParameters = restMethod.properties.filterNot(_.isImplicit).map { (methodProperty: Property) =>
      methodProperty.typee.declaration match {
        case dto: DTO =>
          val map = dto.properties.map { (dtoProperty: Property) =>
            if (rest.bodyDto.isDefined && rest.bodyDto.get.properties.exists(_.name == dtoProperty.name)) {
              s"body.${dtoProperty.name}"
            } else {
              s"${dtoProperty.name}"
            }
          }
          s"new ${dto.name}(${map.mkString(", ")})"
        case _ if rest.bodyDto.exists(_.properties.exists(_.name == methodProperty.name)) => s"body.${methodProperty.name}"
        case _ => methodProperty.name
      }
    }.mkString(", ")

    // CLEAR empties the token; STORE copies response.authenticationCode, so the method's result
    // type must have that member.
    val sessionHandling = rest.sessionHandling match {
      case Some(CLEAR) => s"""\n${space}    securityToken = \"\""""
      case Some(STORE) => s"""\n${space}    securityToken = response.authenticationCode"""
      case None => ""
    }

    // Only GET routes set caching: maxAge(n) when an age is given, otherwise noCache(); other
    // verbs emit nothing.
    val caching = rest.restType match {
      case GET(Some(maxAge)) =>
        s"""
           |$space    maxAge($maxAge)""".stripMargin
      case GET(None) =>
        s"""
           |$space    noCache()""".stripMargin
      case _ => ""
    }

    // The body DTO class is generated right before its route, and the verb comes from the
    // lowercased type name, e.g. GET gives get("/users"). A Try result is unwrapped with .get, so
    // a failure is thrown. The $$ becomes a literal $, giving s"Response: $response" in the
    // output.
    s"""${if (rest.bodyDto.isDefined) "\n  " + rest.bodyDto.get.generate else ""}
       |  ${rest.restType.name.toLowerCase}("/${rest.url}") {$slickSession
       |$space    logger.trace("Rest url: /${rest.url} type: ${rest.restType.name}")$caching
       |
       |${requestExtracting.mkString("\n")}
       |
       |$space    val response = ${decapitalize(restMethod.api.name)}.${restMethod.name}($methodParameters)${if (restMethod.typee.isTry) ".get" else ""}
       |$space    logger.trace(s"Response: $$response")$sessionHandling
       |$space    response
       |${if (slickRequireSession) "    }" else ""}
       |  }""".stripMargin
  }

  /**
   * Case order matters: the guarded OPTION cases must precede the bare OPTION fallback. For
   * example, Option[List[List[Text]]] named tags reads multiParams("tags") and splits each value
   * on '|', so "a|b" becomes List("a", "b"). Date cases emit the literal key pair with "FORMAT".
   */
  def extractPropertyFromRequest(property: Property): String = property.typee.declaration match {
    case LIST if property.typee.wrappedType.is(TEXT) =>
      s"""multiParams("${property.name}").toList"""
    case OPTION if property.typee.wrappedType.isList && property.typee.wrappedType.wrappedType.is(TEXT) =>
      s"""Some(multiParams("${property.name}").toList)"""
    case OPTION if property.typee.wrappedType.isList && property.typee.wrappedType.wrappedType.isEnum =>
      s"""Some(multiParams("${property.name}").toList.map(${property.typee.wrappedType.wrappedType.generate}.withName(_)))"""
    case OPTION if property.typee.wrappedType.isList && property.typee.wrappedType.wrappedType.isList && property.typee.wrappedType.wrappedType.wrappedType.is(TEXT) =>
      s"""Some(multiParams("${property.name}").toList.map(_.split('|').toList))"""
    case OPTION if property.typee.wrappedType.isList && property.typee.wrappedType.wrappedType.isList && property.typee.wrappedType.wrappedType.wrappedType.isEnum =>
      s"""Some(multiParams("${property.name}").toList.map(_.split('|').toList.map(${property.typee.wrappedType.wrappedType.wrappedType.generate}.withName(_))))"""
    case OPTION if property.typee.wrappedType.is(DATE) =>
      s"""params.getAs[Date](("${property.name}","FORMAT"))"""
    case OPTION if property.typee.wrappedType.isEnum =>
      s"""params.getAs[String]("${property.name}").map(${property.typee.wrappedType.generate}.withName(_))"""
    case OPTION if property.typee.wrappedType.isOptional =>
      s"""Some(params.getAs[${property.typee.wrappedType.wrappedType.generate}]("${property.name}"))"""
    case OPTION =>
      s"""params.getAs[${property.typee.wrappedType.declaration.name}]("${property.name}")"""
    case TEXT =>
      s"""params.as[String]("${property.name}")"""
    case DATE =>
      s"""params.getAs[Date](("${property.name}","FORMAT"))"""
    case FILE =>
      s""" processFile(fileParams("${property.name}"))"""
    case enum: EnumerationTypeDeclaration =>
      s"""${enum.name}.withName(params.as[String]("${property.name}"))"""
    case _ =>
      s"""params.as[${property.typee.generate}]("${property.name}")"""
  }
}

case class RestApiFile(restApi: HttpApi) extends ScalaFile {

  val project: Project = restApi.restLayer.project
  /**
   * HttpApi always passes a Some package, so get returns restLayer.packagee.
   */
  override val packagee: String = restApi.packagee.get
  override val name: String = restApi.name

  importt(s"${project.api.packagee}._")
  // Imports the package of the first persistence layer, with SQL before NoSQL; with neither
  // configured, head throws.
  importt(s"${List(project.sql, project.noSql).flatten.head.packagee}._")
  importt("org.scalatra.json._")
  importt("org.json4s._")
  importt(DATE)
  if (project.sql.nonEmpty) {
    importt(SLICK_DB)
    importt(SLICK_SESSION)
  }
  if (project.noSql.nonEmpty) {
    importt(CASSANDRA_SESSION)
  }

  declaration(restApi)
}
