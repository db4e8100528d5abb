/*
 * Builds an in-memory model of a generated REST API layer: DTO classes, API methods for find,
 * create, update, delete and custom operations, and the Scala source text of each method body. An
 * Api collects its methods and DTOs. Each ApiMethod subclass registers its request parameter and
 * database session when it is constructed, and returns its body text from value through
 * apiMethodImplementation, which wraps the body in a secure block once role or data security is
 * set. Crud builds a read find method first, then create, update and delete methods that reuse its
 * response DTO and DAO find method. AuthenticationApi adds sign-up, sign-in, sign-out and
 * authenticate methods, and ApiFile puts an Api, its imports and every DTO it created into one
 * Scala file.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.persistence._
import eu.lornelia.dry.generator.persistence.noSql.CASSANDRA_SESSION
import eu.lornelia.dry.generator.persistence.sql.SLICK_SESSION
import eu.lornelia.dry.generator.service.{SecuredService, Service}
import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.util.StringUtil

import scala.collection.mutable.ListBuffer

/**
  * Holds data for data transport object (DTO).
  * Under the hood it is the [[eu.lornelia.dry.generator.Class]], so it has
  * the properties of the class.
  */
case class DTO(name: String, packagee: Option[String]) extends Class {

  // Runs in the constructor, so every DTO gets this setting before any property is added to it.
  caseClass
}

/**
  * Holds data for an REST api type (e.g. GET, POST).
  */
trait RestType {
  /**
   * The HTTP method name carried by each request type below.
   */
  val name: String
}

/**
  * GET REST request type
  *
  * @param maxAge for how long is the result of this GET request cached in the browser
  */
case class GET(maxAge: Option[Long]) extends RestType {
  /**
   * The name is fixed; only maxAge varies between GET instances.
   */
  override val name: String = "GET"
}

/**
  * POST REST request type
  */
object POST extends RestType {
  override val name: String = "POST"
}

/**
  * PUT REST request type
  */
object PUT extends RestType {
  override val name: String = "PUT"
}

/**
  * DELETE REST request type
  */
object DELETE extends RestType {
  override val name: String = "DELETE"
}

/**
 * In this file STORE is set on the sign-up and sign-in routes and CLEAR on the sign-out route.
 */
object SessionHandling extends Enumeration {

  type SessionHandling = Value
  val STORE, CLEAR = Value
}

/**
 * Marker for the two kinds of security an ApiMethod can hold, one of each at most.
 */
trait Secured

/**
 * An empty role list still makes the method secured; apiMethodImplementation then passes only the
 * authentication code to secure.
 */
case class RoleSecured(requestedRoles: List[EnumerationValue]) extends Secured

/**
 * joinProperties is the join path from the queried table to userColumn; a non-empty
 * overrideByRoles makes FindApiMethod use optionalEquals instead of equals on that column.
 */
case class DataSecured(joinProperties: List[PersistenceProperty], userColumn: PersistenceProperty, overrideByRoles: List[EnumerationValue]) extends Secured

/**
  * Holds the data for an API method.
  */
trait ApiMethod extends Method {

  def api: Api
  def requestDto: Option[DTO]
  def responseDto: Option[DTO]
  /**
   * Mutable builder flag, switched on by transactional and never switched back off here.
   */
  var isTransactional = false

  /**
   * Returns this.type so the call can be chained, as in session(...).transactional.fallible.
   */
  def transactional: this.type = {
    isTransactional = true
    this
  }

  def slickSession: this.type = {
    // Adds an implicit property named Property.SLICK_SESSION typed with the Slick session
    // declaration.
    property(Property.SLICK_SESSION, SLICK_SESSION).implicitt
    this
  }

  /**
   * Both steps mutate this method and return it, so the result of transactional is the same
   * instance.
   */
  def slickTransactional: this.type = {
    slickSession
    transactional
  }

  def cassandraSession: this.type = {
    property(Property.CASSANDRA_SESSION, CASSANDRA_SESSION).implicitt
    this
  }

  def cassandraTransactional: this.type = {
    cassandraSession
    transactional
  }

  /**
   * Only the Cassandra and Slick session declarations are matched; any other declaration throws a
   * MatchError.
   */
  def session(sessionDeclaration: TypeDeclaration): this.type = {
    sessionDeclaration match {
      case CASSANDRA_SESSION => cassandraSession
      case SLICK_SESSION => slickSession
    }
    this
  }

  /**
   * Registers the route on the project and returns this method, not the route record that
   * project.get gives back.
   */
  def restGet(url: String, maxAge: Option[Long] = None): this.type = {
    api.apiLayer.project.get(this, url, maxAge)
    this
  }

  def restPost(url: String): this.type = {
    api.apiLayer.project.post(this, url)
    this
  }

  def restPut(url: String): this.type = {
    api.apiLayer.project.put(this, url)
    this
  }

  def restDelete(url: String): this.type = {
    api.apiLayer.project.delete(this, url)
    this
  }

  /**
   * Set by roleSecured; together with dataSecurity it decides isSecured.
   */
  var roleSecurity: Option[RoleSecured] = None

  /**
   * addSecurity runs only for the first security setting, so the authentication code and session
   * properties are added once; later calls just replace roleSecurity.
   */
  def roleSecured(requestedRoles: List[EnumerationValue]): this.type = {
    if (dataSecurity.isEmpty && roleSecurity.isEmpty) {
      addSecurity()
    }
    this.roleSecurity = Some(RoleSecured(requestedRoles))
    fallible
  }

  /**
   * Varargs form; passing no roles yields an empty list.
   */
  def roleSecured(requestedRoles: EnumerationValue*): this.type = this.roleSecured(requestedRoles.toList)

  /**
   * Secures the method with no required roles, so apiMethodImplementation emits a secure call with
   * only the authentication code.
   */
  def secured: this.type = roleSecured()

  def isSecured: Boolean = roleSecurity.isDefined || dataSecurity.isDefined

  /**
   * Set by dataSecured; FindApiMethod also reads it to restrict its query.
   */
  var dataSecurity: Option[DataSecured] = None

  /**
   * Same first-time check as roleSecured, so mixing both kinds of security adds the security
   * properties only once.
   */
  def dataSecured(joinProperties: List[PersistenceProperty], userColumn: PersistenceProperty, overrideByRoles: List[EnumerationValue] = Nil): this.type = {
    if (dataSecurity.isEmpty && roleSecurity.isEmpty) {
      addSecurity()
    }
    this.dataSecurity = Some(DataSecured(joinProperties, userColumn, overrideByRoles))
    fallible
  }

  /**
   * Requires api.securedService to be defined; .get throws otherwise. The session type comes from
   * the user model's DAO, so the method can reach user data even when its own DAO uses another
   * session.
   */
  private def addSecurity(): Unit = {
    text(Property.AUTHENTICATION_CODE)
    val securitySessionName = api.securedService.get.security.userModel.dao.sessionType match {
      case SLICK_SESSION => Property.SLICK_SESSION
      case CASSANDRA_SESSION => Property.CASSANDRA_SESSION
    }
    // Skips adding the session when a property with that basic name already exists, such as one
    // added by session(...) in a constructor.
    if (!this.properties.exists(_.basicName == securitySessionName)) {
      api.securedService.get.security.userModel.dao.sessionType match {
        case SLICK_SESSION => slickSession
        case CASSANDRA_SESSION => cassandraSession
      }
    }
  }

  /**
   * True only when data security is set and the name equals the user column's name; generated
   * calls put user.id in place of such parameters.
   */
  def isSecurityProperty(name: String): Boolean = {
    dataSecurity match {
      case Some(DataSecured(_, userColumn, _)) => userColumn.name == name
      case _ => false
    }
  }

  /**
    * Generates the api method implementation.
    *
    * @param customValue if custom method implementation is given it is used,
    *                    otherwise an empty implementation (`???`) is created
    * @return textual representation of api method
    */
  def apiMethodImplementation(customValue: Option[String]): String = {
    // Example: roles whose values are A and B give ", A :: B :: Nil", which is appended after the
    // authentication code inside secure(...).
    val securedRoles = {
      if (this.roleSecurity.isDefined && this.roleSecurity.get.requestedRoles.nonEmpty) {
        this.roleSecurity.get.requestedRoles.map(rs => rs.value).mkString(", ", " :: ", " :: Nil")
      } else {
        ""
      }
    }

    // Secured bodies sit one level deeper inside the secure block, so two extra spaces are added.
    val space = if (this.isSecured) "  " else ""

    // The body opens with "Try {" when the return type is a Try. With security on, it opens a
    // secure block that binds an implicit user of the user model's class. A missing custom body
    // becomes the ??? placeholder.
    s"""${if (typee.isTry) "Try {" else "{"}
       |    $generateLogTrace${if (this.isSecured) s"\n    secure(${Property.AUTHENTICATION_CODE}$securedRoles) { implicit user: ${api.securedService.get.security.userModel.name} =>" else ""}
       |${customValue.getOrElse(s"$space    ???")}${if (this.isSecured) "\n    }" else ""}
       |  }""".stripMargin
  }

  /**
   * Turns one joined DAO result row into the argument expressions for the response DTO
   * constructor. Each argument is typed ANY.
   */
  def daoResultToResponseDto(resultName: String, daoMethod: DaoFindMethod): List[Value] = {
    // The root query comes first and the joined queries follow in the order allJoins returns them;
    // the tuple paths below rely on this order.
    val queries = daoMethod.query :: daoMethod.query.allJoins(false).map(optionAndJoin => optionAndJoin._1.query)
    val dtoConstructorProperties = daoMethod.query.allResponseProperties(false).map(responseProperty => {
      // path to the property inside the nested tuples of the joined result
      val queryPath =
        // Joined rows nest as ((root, j1), j2). With three queries the root gives "._1._1", the
        // query at index 1 gives "._1._2", and the query at index 2 gives "._2".
        if (queries.head == responseProperty._1.belongsTo) {
          (1 to queries.size).filter(_ > 1).map(_ => "._1").mkString
        } else {
          (1 to queries.size - queries.indexOf(responseProperty._1.belongsTo)).filter(_ > 1).map(_ => "._1").mkString + "._2"
        }
      // Appends the mapped column's name, for example r._1._2.name.
      s"$resultName$queryPath.${responseProperty._1.mappedTo.name}"
    })
    dtoConstructorProperties.map(propertyName => new Value(propertyName, ANY.typee()))
  }
}

/**
  * Holds the data for an CRUD objects.
  *
  * @param api             parent [[Api]] where the api method is located
  * @param name            of the CRUD used for basing names of internal api methods
  * @param mappedTo        [[PersistenceModel]] CRUD is mapped to
  * @param otherProperties additional properties of the CRUD
  */
case class Crud(api: Api, name: String, mappedTo: PersistenceModel, otherProperties: List[CrudProperty]) {

  /**
   * The same Query instance is changed in the constructor steps below and is then passed to the
   * read method.
   */
  val query: Query = mappedTo.query

  // Every primary key column becomes an equality filter and a response field, so read takes the
  // full key and returns it.
  mappedTo.primaryKeys.foreach(idColumn => {
    query.equals(idColumn.name, idColumn)
    query.response(idColumn.name, idColumn)
  })

  // A property path without its last element names the join, and the last element is the column
  // returned from it; only properties with overview set are added to the read response.
  otherProperties.filter(_.overview).foreach(rp => query.getJoin(rp.path.dropRight(1)).response(rp.name, rp.path.last))

  /**
   * read has to exist before the other three, because they reuse its DTO type and its DAO find
   * method to return the stored entity. The cast assumes that read's type declares its response
   * DTO.
   */
  val read = api.find(s"read${name.capitalize}", query)

  /**
   * Only properties with save defined take part, so SaveApiMethod's match on save never sees None
   * when it is built from here.
   */
  val create = new SaveApiMethod(api, s"create${name.capitalize}", mappedTo, otherProperties.filter(_.save.isDefined),
    read.typee.declaration.asInstanceOf[DTO], read.daoMethod)
  api.method(create)

  val update = new UpdateApiMethod(api, s"update${name.capitalize}", mappedTo, otherProperties.filter(_.update.isDefined),
    read.typee.declaration.asInstanceOf[DTO], read.daoMethod)
  api.method(update)

  /**
   * delete reuses read's request DTO and throws if read has none; the key filters added above are
   * what give read request properties.
   */
  val delete = new DeleteApiMethod(api, s"delete${name.capitalize}", mappedTo, read.requestDto.get, read.daoMethod)
  api.method(delete)

  /**
   * Calls secured on all four methods, so each one gets an empty role requirement.
   */
  def secured(): this.type = {
    create.secured
    read.secured
    update.secured
    delete.secured
    this
  }

  /**
   * Every method gets the same role list, and each method runs its own first-time addSecurity.
   */
  def roleSecured(requestedRoles: EnumerationValue*): this.type = {
    create.roleSecured(requestedRoles.toList)
    read.roleSecured(requestedRoles.toList)
    update.roleSecured(requestedRoles.toList)
    delete.roleSecured(requestedRoles.toList)
    this
  }

  /**
   * Example: a root of "api" with the model User and key id gives "api/" plus the plural of
   * "user", with "/:id" added for read, update and delete. Without a root there is no leading
   * slash, and several keys give "/:a/:b".
   */
  def rest(rootUrl: Option[String] = None, customName: Option[String] = None): this.type = {
    val url = rootUrl.fold("")(_ + "/") + customName.getOrElse(StringUtil.plural(mappedTo.name.toLowerCase))
    val idUrlPart = (for {
      idColumn <- mappedTo.primaryKeys
    } yield s"/:${idColumn.name}").mkString
    create.restPost(url)
    read.restGet(url + idUrlPart)
    update.restPut(url + idUrlPart)
    delete.restDelete(url + idUrlPart)
    this
  }
}

/**
 * path runs from a column of the CRUD model through references, and its last element is the target
 * column. save and update default to SAME; None leaves the property out of that request, and a
 * default value is assigned in place of a request field.
 */
case class CrudProperty(name: String, path: List[PersistenceProperty], var save: Option[RequestType.RequestType] = Some(RequestType.SAME),
                        var update: Option[RequestType.RequestType] = Some(RequestType.SAME), var defaultSave: Option[Value] = None,
                        var defaultUpdate: Option[Value] = None) {

  /**
   * When true, Crud adds the property to the read response.
   */
  var overview = true

  /**
   * Varargs form of the path.
   */
  def this(name: String, path: PersistenceProperty*) = this(name, path.toList)

  def noOverview: this.type = {
    this.overview = false
    this
  }

  def noSave: this.type = {
    this.save = None
    this
  }

  def optionalSave: this.type = {
    this.save = Some(RequestType.OPTIONAL_REQUEST)
    this
  }

  def mandatorySave: this.type = {
    this.save = Some(RequestType.MANDATORY)
    this
  }

  def noUpdate: this.type = {
    this.update = None
    this
  }

  def optionalUpdate: this.type = {
    this.update = Some(RequestType.OPTIONAL_REQUEST)
    this
  }

  def mandatoryUpdate: this.type = {
    this.update = Some(RequestType.MANDATORY)
    this
  }

  def defaultSave(value: Value): this.type = {
    this.defaultSave = Some(value)
    this
  }

  def defaultUpdate(value: Value): this.type = {
    this.defaultUpdate = Some(value)
    this
  }
}


/**
  * Holds the data for an API method.
  *
  * @param api Parent [[Api]] where the api method is located.
  * @param name Name of the api method.
  * @param securedService Optional parent [[SecuredService]].
  * @param query [[Query]] the API is mapped to
  * @param pageable If set to `true` result of API method is wrapped in [[SearchResultDto]].
  */
case class FindApiMethod(api: Api, securedService: Option[SecuredService], name: String, query: Query, pageable: Boolean) extends ApiMethod {

  /**
   * The DAO of the queried table; Api.necessaryDAOs lists it as a dependency.
   */
  val dao: Dao = query.table.dao

  // Restricts the query by the data security settings. dataSecured is called once the method is
  // built, so it runs this and then rebuilds the DAO methods on the restricted query.
  private def restrictByDataSecurity(): Unit = dataSecurity match {
    // With no override roles, rows are always filtered by the user column.
    case Some(DataSecured(joinProperties, userColumn, Nil)) =>
      query.getJoin(joinProperties, JoinType.INNER).equals(userColumn.name, userColumn)
    // With override roles, the user column filter is optional.
    case Some(DataSecured(joinProperties, userColumn, _)) =>
      query.getJoin(joinProperties, JoinType.INNER).optionalEquals(userColumn.name, userColumn)
    case _ =>
  }

  /**
   * Creates one project enumeration, named after the method plus "Sort", with one value per sort
   * property; it is None when the query has no sort properties.
   */
  val sortEnum: Option[EnumerationTypeDeclaration] =
    if (query.allSortProperties.nonEmpty) {
      val enumerationType = api.apiLayer.project.enumeration(s"${name.capitalize}Sort")
      query.allSortProperties.foreach(property => enumerationType.value(property.name))
      Some(enumerationType)
    } else {
      None
    }

  /**
   * A var because dataSecured rebuilds it after changing the query.
   */
  var daoMethod: DaoFindMethod = dao.findMethod(query, pageable, sortEnum)

  /**
   * Only pageable methods need a count, and that count feeds SearchResultDto.
   */
  var countDaoMethod: Option[DaoCountMethod] =
    if (pageable) {
      Some(dao.countMethod(query))
    } else {
      None
    }

  /**
    * Request dto includes all non-implicit properties of `daoMethod` that are not
    * security properties.
    */
  val requestDto: Option[DTO] = {
    // Computed once, at construction. Security properties are left out because generated calls
    // fill them with user.id, and with no properties left there is no request DTO and no
    // parameter.
    val properties = daoMethod.nonImplicitProperties.filterNot(p => isSecurityProperty(p.name))
    if (properties.isEmpty) {
      None
    } else {
      val dto = api.dto(s"${name.capitalize}Dto")
      properties.foreach(requestProperty => dto.property(requestProperty.name, requestProperty))
      Some(dto)
    }
  }

  /**
    * Response dto includes all response properties of `query`.
    */
  val responseDto: Option[DTO] = {
    // Always defined. Fields are optional wherever the query flags the response property as
    // optional.
    val dto = api.dto(s"${name.capitalize}ResponseDto")
    for (responseProperty <- query.allResponseProperties(false)) {
      val property = dto.property(responseProperty._1.name, responseProperty._1.mappedTo)
      if (responseProperty._2) {
        property.optional
      }
    }
    Some(dto)
  }

  /**
    * Response type of method. All find methods return type is some of DTO:
    *  - `SearchResultDto` (if pageable),
    *  - `ResponseDto` (if single result is requested) or
    *  - `List[ResponseDto]` (if multiple or no results are requested).
    */
  var typee: Type =
    if (pageable) {
      SearchResultDto.typee(responseDto.get.typee())
    } else {
      if (query.isSingleResultRequest) {
        responseDto.get.typee()
      } else {
        LIST.typee(responseDto.get.typee())
      }
    }

  /**
   * Mirrors the single-result check that selects typee.
   */
  val unique: Boolean = query.isSingleResultRequest

  /**
   * Parameter name; generated calls read request fields as requestDto.<field>.
   */
  val propertyName = "requestDto"

  // The method takes a parameter only when a request DTO exists.
  if (requestDto.isDefined) {
    property(propertyName, Type(requestDto.get))
  }

  // Registers the implicit session matching the DAO's store.
  session(dao.sessionType)

  /**
   * Order matters. super sets dataSecurity and the security properties, the query is then
   * restricted, and only then are the DAO methods rebuilt so their parameters include the user
   * column. The count is rebuilt only when one exists.
   */
  override def dataSecured(joinProperties: List[PersistenceProperty], userColumn: PersistenceProperty, overrideByRoles: List[EnumerationValue]): this.type = {
    super.dataSecured(joinProperties, userColumn, overrideByRoles)
    restrictByDataSecurity()
    daoMethod = dao.findMethod(query, pageable, sortEnum)
    countDaoMethod = countDaoMethod.map(_ => dao.countMethod(query))
    this
  }

  def value: Option[String] = {
    val space = if (this.isSecured) "  " else ""
    // Strips a Try wrapper so the DTO type itself can be built.
    val returnDtoType = if (typee.isTry) typee.wrappedType else typee
    // Arguments for the generated DAO call, one per non-implicit DAO parameter.
    val findProperties = for (p <- daoMethod.nonImplicitProperties) yield {
      if (isSecurityProperty(p.name)) {
        "user.id"
      } else {
        s"$propertyName.${p.name}"
      }
    }
    // Lazy, so countDaoMethod.get is only evaluated in the pageable branch, where the count
    // exists.
    lazy val countProperties = for (p <- countDaoMethod.get.nonImplicitProperties) yield {
      if (isSecurityProperty(p.name)) {
        "user.id"
      } else {
        s"$propertyName.${p.name}"
      }
    }

    val result =
      // Pageable: maps each row into the response DTO and passes the count call as the second
      // argument of SearchResultDto.
      if (pageable) {
        s"""new SearchResultDto(
         |$space      result.map(r => ${returnDtoType.wrappedType.newType(withNewWord = true, daoResultToResponseDto("r", daoMethod))}),
         |$space      ${countDaoMethod.get.callMethod(StringUtil.decapitalize(dao.name), countProperties)})""".stripMargin
      } else if (query.isSingleResultRequest) {
        // Single result: the generated code throws IllegalArgumentException when no row is found.
        s"""result match {
         |$space      case Some(r) => ${returnDtoType.newType(withNewWord = true, daoResultToResponseDto("r", daoMethod))}
         |$space      case None => throw new IllegalArgumentException()
         |$space    }""".stripMargin
      } else {
        // List result: maps each row into the element DTO type.
        s"result.map(r => ${returnDtoType.wrappedType.newType(withNewWord = true, daoResultToResponseDto("r", daoMethod))})"
      }

    // Declares the DAO result with the DAO method's own type, then the converted value becomes the
    // last expression of the body.
    Some(apiMethodImplementation(
      Some(
        s"""
       |$space    val result: ${daoMethod.typee.generate} = ${daoMethod.callMethod(StringUtil.decapitalize(dao.name), findProperties)}
       |
       |$space    $result""".stripMargin)
    ))
  }
}

case class SaveApiMethod(api: Api, name: String, model: PersistenceModel, saveProperties: List[CrudProperty],
                         returnType: DTO, findDaoMethod: DaoFindMethod) extends ApiMethod {

  /**
   * The model's DAO plus the DAO of each model reached through an intermediate path element.
   * reference.get assumes those elements are references, and duplicates are removed by
   * Api.necessaryDAOs.
   */
  val daos: List[Dao] =
    model.dao ::
      saveProperties.filter(_.path.size > 1).flatMap(_.path.dropRight(1)).
        map(_.reference.get.belongsTo.dao)

  /**
   * Services collected the same way as daos; Api.necessaryServices removes duplicates.
   */
  val services: List[Service] =
    api.findService(model) ::
      saveProperties.filter(_.path.size > 1).flatMap(_.path.dropRight(1)).
        map(p => api.findService(p.reference.get.belongsTo))

  /**
   * Properties with a default save value are left out of the request. MANDATORY fields are
   * unwrapped, OPTIONAL_REQUEST fields are optional, and SAME keeps the column's own type.
   */
  val requestDto: Option[DTO] = {
    val dto = api.dto(s"${name.capitalize}Dto")

    saveProperties.filter(_.defaultSave.isEmpty).foreach(saveProperty => {
      saveProperty.save match {
        case Some(RequestType.MANDATORY) => dto.property(saveProperty.name, saveProperty.path.last).unwrapp
        case Some(RequestType.OPTIONAL_REQUEST) => dto.property(saveProperty.name, saveProperty.path.last).optional
        case Some(RequestType.SAME) => dto.property(saveProperty.name, saveProperty.path.last)
      }
    })

    Some(dto)
  }

  val propertyName = "saveDto"

  // The single parameter of the generated method, named saveDto.
  property(propertyName, Type(requestDto.get))

  val responseDto: Option[DTO] = Some(returnType)

  override var typee: Type = Type(returnType)

  // Saving runs in the model DAO's session, inside a transaction, and may fail.
  session(model.dao.sessionType).transactional.fallible

  /**
   * Generated body: build and save the entities, read the root entity back with the read DAO
   * method, then build the response DTO from that row. The generated .get assumes the saved row is
   * found.
   */
  override def value: Option[String] = {
    val returnDtoType = typee.wrappedType
    // Find arguments come from fields of the root variable, which saveRequest names "entity".
    val findProperties = for (p <- findDaoMethod.properties if !p.isImplicit) yield {
      if (isSecurityProperty(p.name)) {
        "user.id"
      } else {
        s"entity.${p.name}"
      }
    }

    Some(apiMethodImplementation(Some(
      s"""
       |      ${saveRequest("entity", model, saveProperties, propertyName).mkString("\n\n      ")}
       |
       |      val result: ${findDaoMethod.typee.wrappedType.generate} = ${findDaoMethod.callMethod(StringUtil.decapitalize(model.dao.name), findProperties)}.get
       |
       |      ${returnDtoType.newType(withNewWord = true, daoResultToResponseDto("result", findDaoMethod))}""".stripMargin
    )))
  }

  /**
   * Recursively builds save statements. Direct properties are set on a new instance. Properties
   * with longer paths are grouped by their first reference, and that element is stripped before
   * recursing, so referenced entities are built and saved under a variable named by the
   * reference's basicName. Example: a path [address, city] makes one block for address that sets
   * city, and the root block then sets entity.<address basicName> to that variable.
   */
  def saveRequest(name: String, model: PersistenceModel, properties: List[CrudProperty], requestDtoName: String): List[String] = {
    val modelProperties = properties.filter(_.path.size == 1)
    val referenceProperties = properties.filter(_.path.size > 1).groupBy(_.path.head).
      map(property => property._1 ->
        property._2.map(crudProperty => CrudProperty(crudProperty.name, crudProperty.path.tail, crudProperty.save,
          crudProperty.update, crudProperty.defaultSave, crudProperty.defaultUpdate)))

    val setPropertiesInModel = modelProperties.map(saveProperty => {
      saveProperty.defaultSave match {
        // A default value always wins over the request field.
        case Some(defaultSave) => s"$name.${saveProperty.path.last.name} = ${defaultSave.value}"
        // Optional request fields change the model only when they are present.
        case None if saveProperty.save == Some(RequestType.OPTIONAL_REQUEST) =>
          s"if ($requestDtoName.${saveProperty.name}.isDefined) $name.${saveProperty.path.last.name} = $requestDtoName.${saveProperty.name}.get"
        // Mandatory request fields are unwrapped in the DTO, so they are wrapped in Some for the
        // model field.
        case None if saveProperty.save == Some(RequestType.MANDATORY) =>
          s"$name.${saveProperty.path.last.name} = Some($requestDtoName.${saveProperty.name})"
        // SAME assigns the request field as it is.
        case None =>
          s"$name.${saveProperty.path.last.name} = $requestDtoName.${saveProperty.name}"
      }
    })
      .++(referenceProperties.map(property => s"$name.${property._1.basicName} = ${property._1.basicName}"))
      .mkString("\n      ")

    // Referenced blocks come first because the root block assigns their variables; value joins the
    // blocks with blank lines.
    referenceProperties.toList.flatMap(referenceProperty => saveRequest(referenceProperty._1.basicName,
      referenceProperty._1.reference.get.belongsTo, referenceProperty._2, requestDtoName)) :::
      List(
        s"""val $name: ${model.typee().generate} = new ${model.typee().generate}()
         |      $setPropertiesInModel
         |      ${api.apiLayer.serviceLayer.findService(model).saveMethod.callMethod(StringUtil.decapitalize(api.apiLayer.serviceLayer.findService(model).name), List(name))}""")
  }
}

case class UpdateApiMethod(api: Api, name: String, model: PersistenceModel, updateProperties: List[CrudProperty],
                           returnType: DTO, findDaoMethod: DaoFindMethod) extends ApiMethod {

  /**
   * Same dependency collection as SaveApiMethod, driven by the update properties.
   */
  val daos: List[Dao] =
    model.dao ::
      updateProperties.filter(_.path.size > 1).flatMap(_.path.dropRight(1)).
        map(_.reference.get.belongsTo.dao)

  val services: List[Service] =
    api.findService(model) ::
      updateProperties.filter(_.path.size > 1).flatMap(_.path.dropRight(1)).
        map(p => api.findService(p.reference.get.belongsTo))

  /**
   * Unlike the save request, this request also carries every primary key, so the entity can be
   * loaded before it is changed.
   */
  val requestDto: Option[DTO] = {
    val dto = api.dto(s"${name.capitalize}Dto")

    // Key fields keep the column names, which updateRequest uses as getById argument names.
    model.primaryKeys.foreach(idColumn => dto.property(idColumn.name, idColumn))
    updateProperties.filter(_.defaultUpdate.isEmpty).foreach(updateProperty => {
      updateProperty.update match {
        case Some(RequestType.MANDATORY) => dto.property(updateProperty.name, updateProperty.path.last).unwrapp
        case Some(RequestType.OPTIONAL_REQUEST) => dto.property(updateProperty.name, updateProperty.path.last).optional
        case Some(RequestType.SAME) => dto.property(updateProperty.name, updateProperty.path.last)
      }
    })

    Some(dto)
  }

  val propertyName = "updateDto"

  property(propertyName, Type(requestDto.get))

  override var typee: Type = Type(returnType)
  val responseDto: Option[DTO] = Some(returnType)

  // Updating runs in the model DAO's session, inside a transaction, and may fail.
  session(model.dao.sessionType).transactional.fallible

  /**
   * Same body shape as the save method, except that entities are loaded and updated instead of
   * created and saved.
   */
  override def value: Option[String] = {
    val returnDtoType = typee.wrappedType
    val findProperties =
      for (p <- findDaoMethod.properties if !p.isImplicit) yield {
        if (isSecurityProperty(p.name)) {
          "user.id"
        } else {
          s"entity.${p.name}"
        }
      }

    Some(apiMethodImplementation(Some(
      s"""
       |      ${updateRequest("entity", model, updateProperties, propertyName).mkString("\n\n      ")}
       |
       |      val result: ${findDaoMethod.typee.wrappedType.generate} = ${findDaoMethod.callMethod(StringUtil.decapitalize(model.dao.name), findProperties)}.get
       |
       |      ${returnDtoType.newType(withNewWord = true, daoResultToResponseDto("result", findDaoMethod))}""".stripMargin)))
  }

  /**
   * Mirrors saveRequest but loads each entity with getById. Referenced entities are also loaded
   * with getById arguments taken from the same request DTO, by the referenced DAO's parameter
   * names.
   */
  def updateRequest(name: String, model: PersistenceModel, properties: List[CrudProperty], requestDtoName: String): List[String] = {
    val modelProperties = properties.filter(_.path.size == 1)
    val referenceProperties = properties.filter(_.path.size > 1).groupBy(_.path.head).
      map(property => property._1 ->
        property._2.map(crudProperty => CrudProperty(crudProperty.name, crudProperty.path.tail, crudProperty.save,
          crudProperty.update, crudProperty.defaultSave, crudProperty.defaultUpdate)))

    // Same assignment rules as saveRequest, driven by defaultUpdate and update.
    val setPropertiesInModel = modelProperties.map(updateProperty => {
      updateProperty.defaultUpdate match {
        case Some(defaultUpdate) => s"$name.${updateProperty.path.last.name} = ${defaultUpdate.value}"
        case None if updateProperty.update == Some(RequestType.OPTIONAL_REQUEST) =>
          s"if ($requestDtoName.${updateProperty.name}.isDefined) $name.${updateProperty.path.last.name} = $requestDtoName.${updateProperty.name}.get"
        case None if updateProperty.update == Some(RequestType.MANDATORY) =>
          s"$name.${updateProperty.path.last.name} = Some($requestDtoName.${updateProperty.name})"
        case None =>
          s"$name.${updateProperty.path.last.name} = $requestDtoName.${updateProperty.name}"
      }
    })
      .++(referenceProperties.map(property => s"$name.${property._1.basicName} = ${property._1.basicName}"))
      .mkString("\n      ")

    // Names the request DTO field after each non-implicit getById parameter.
    val getByIdProperties =
      for (p <- model.dao.getById.properties if !p.isImplicit) yield {
        s"$requestDtoName.${p.name}"
      }

    referenceProperties.toList.flatMap(referenceProperty => updateRequest(referenceProperty._1.basicName,
      referenceProperty._1.reference.get.belongsTo, referenceProperty._2, requestDtoName)) :::
      List(
        s"""val $name: ${model.typee().generate} = ${model.dao.getById.callMethod(StringUtil.decapitalize(model.dao.name), getByIdProperties)}
         |      $setPropertiesInModel
         |      ${api.apiLayer.serviceLayer.findService(model).updateMethod.callMethod(StringUtil.decapitalize(api.apiLayer.serviceLayer.findService(model).name), List(name))}""")
  }
}

/**
 * The request DTO is read's, so delete takes the same key fields as read.
 */
case class DeleteApiMethod(api: Api, name: String, model: PersistenceModel, deleteDto: DTO, findDaoMethod: DaoFindMethod) extends ApiMethod {
  val dao: Dao = model.dao

  val service: Service = api.findService(model)

  val requestDto: Option[DTO] = Some(deleteDto)

  val propertyName = "deleteDto"

  property(propertyName, Type(deleteDto))

  /**
   * No response DTO; the method returns Unit.
   */
  val responseDto: Option[DTO] = None

  override var typee: Type = Type(UNIT)

  session(model.dao.sessionType).transactional.fallible

  /**
   * Loads the entity with getById and passes it to the service's delete method. The arguments are
   * named after the find DAO method's parameters and read from deleteDto.
   */
  override def value: Option[String] = {
    val findProperties = for (p <- findDaoMethod.properties if !p.isImplicit) yield {
      if (isSecurityProperty(p.name)) {
        "user.id"
      } else {
        s"$propertyName.${p.name}"
      }
    }

    Some(apiMethodImplementation(Some(
      s"""
       |      val entity: ${model.dao.getById.typee.generate} = ${model.dao.getById.callMethod(StringUtil.decapitalize(dao.name), findProperties)}
       |
       |      ${service.deleteMethod.callMethod(StringUtil.decapitalize(service.name), List("entity"))}""".stripMargin
    )))
  }
}

case class CustomApiMethod(api: Api, name: String, securedService: Option[SecuredService], requestName: Option[String],
                           requestDto: Option[DTO], responseDto: Option[DTO]) extends ApiMethod {

  /**
   * Unit when there is no response DTO.
   */
  var typee: Type = responseDto.fold(Type(UNIT))(Type(_))

  /**
   * Body text given by the caller; while it is None the generated body is ???.
   */
  var customValue: Option[String] = None

  // The parameter is named "request" when no name is given.
  if (requestDto.isDefined) {
    property(requestName.getOrElse(
      "request"), requestDto.get.typee()
    )
  }

  def value: Option[String] = Some(apiMethodImplementation(customValue))
}

/**
  * Holds the data for an API.
  * API consists of the API methods.
  *
  * @param apiLayer parent generator [[ApiLayer]]
  * @param name name of the api
  * @param logging reference to [[Logging]]
  * @param securedService reference to [[SecuredService]] if access to resource is restricted
  *
  * @constructor creates an API with given name and parents
  */

class Api(val apiLayer: ApiLayer, override val name: String, val logging: Logging, val securedService: Option[SecuredService])
  extends SimpleClass(name, Some(apiLayer.packagee)) {

  // Generated APIs extend the layer's secured API, when there is one, and always extend logging.
  if (apiLayer.securedApi.isDefined) {
    parent(apiLayer.securedApi.get)
  }

  parent(logging)

  /**
   * Collects every DTO made through dto(...), including request and response DTOs created by
   * methods; ApiFile declares each of them.
   */
  private val _dtos: ListBuffer[DTO] = new ListBuffer[DTO]()

  def findService(model: PersistenceModel): Service = this.apiLayer.serviceLayer.findService(model)

  /**
   * Custom methods add no DAOs, and duplicates are removed.
   */
  def necessaryDAOs: List[Dao] = this.methods.flatMap {
    case fAM: FindApiMethod => List(fAM.dao)
    case cAM: SaveApiMethod => cAM.daos
    case uAM: UpdateApiMethod => uAM.daos
    case dAM: DeleteApiMethod => List(dAM.dao)
    case _ => Nil
  }.distinct

  /**
   * Find and custom methods add no services.
   */
  def necessaryServices: List[Service] = this.methods.flatMap {
    case cAM: SaveApiMethod => cAM.services
    case uAM: UpdateApiMethod => uAM.services
    case dAM: DeleteApiMethod => List(dAM.service)
    case _ => Nil
  }.distinct

  /**
   * Each DAO, service and secured service becomes a property named after its decapitalized name;
   * generated bodies call DAOs and services through these same names. They come before the
   * inherited properties.
   */
  override def properties: List[Property] =
    (necessaryDAOs ::: necessaryServices ::: securedService.toList).map(dependency =>
      SimpleProperty(this, StringUtil.decapitalize(dependency.name), Type(dependency))) ::: super.properties

  /**
   * Assumes only ApiMethod instances are ever added to an Api.
   */
  override def methods: List[ApiMethod] = super.methods.asInstanceOf[List[ApiMethod]]

  /**
    * Get DTOs defined in the API.
    * @return list of DTOs
    */

  def dtos: List[DTO] = _dtos.toList

  /**
    * Add custom DTO to API.
    * @param name name of the DTO
    * @param parentClass optional parent class (ignored)
    * @return created DTO
    */

  def dto(name: String, parentClass: Option[String] = None): DTO = {
    // Adds the DTO without checking its name, so creating the same name twice gives two entries.
    val newDto = DTO(name, packagee)
    _dtos += newDto
    newDto
  }

  /**
    * Add find API method for the given query.
    * @param name name of the query
    * @param query query satisfied by the method
    * @return created API method
    */

  def find(name: String, query: Query): FindApiMethod = {
    // Non-paged: the result is one DTO or a list, depending on the query.
    val newQueryApi = FindApiMethod(this, securedService, name, query, false)
    method(newQueryApi)
    newQueryApi
  }

  /**
    * Add paged find API method. Result is wrapped in [[SearchResultDto]] with metadata needed for
    * pagination.
    * @param name name of the query
    * @param query query satisfied by the method
    * @return created API method
    */

  def pagedFind(name: String, query: Query): FindApiMethod = {
    val newQueryApi = FindApiMethod(this, securedService, name, query, true)
    method(newQueryApi)
    newQueryApi
  }

  /**
    * Add custom API method. Custom method can have custom request DTO as input and/or
    * custom response DTO as output.
    * @param name of the method
    * @param request tuple (name, DTO) for the request
    * @param responseDto DTO for the response
    * @return created API method
    */

  def custom(name: String, request: Option[(String, DTO)], responseDto: Option[DTO]): CustomApiMethod = {
    val newCustomApi = CustomApiMethod(this, name, securedService, request.map(_._1), request.map(_._2), responseDto)
    method(newCustomApi)
    newCustomApi
  }

  /**
    * Add CRUD (Create, Read, Update, Delete) API methods for a persitence object (backed with DB table)
    * @param name name of the resource
    * @param mappedTo persistence model for which CRUD is added
    * @param otherProperties custom properties of the resource
    * @return created CRUD api methods
    */
  def crud(name: String, mappedTo: PersistenceModel, otherProperties: CrudProperty*): Crud = {
    // Creating the Crud adds its four methods to this API.
    Crud(this, name, mappedTo, otherProperties.toList)
  }
}

class AuthenticationApi(apiLayer: ApiLayer, logging: Logging, securedService: SecuredService, security: Security) extends Api(apiLayer, "AuthenticationApi", logging, Some(securedService)) {

  /**
   * Throws if the user model has no authentication code property.
   */
  val authenticationCodeProperty = security.userModel.authenticationCodeProperty.get

  val userNameProperty = security.userModel.userNameProperty
  val passwordProperty = security.userModel.passwordProperty
  val accessRoleProperty = security.userModel.accessRoleProperty

  /**
   * Fields are added in the order user name, access role, authentication code, and the generated
   * constructor calls below pass arguments in that order.
   */
  val authenticationResponseDto = dto("AuthenticationResponseDto")

  if (userNameProperty.isDefined) {
    authenticationResponseDto.property(userNameProperty.get.name, userNameProperty.get)
  }
  if (accessRoleProperty.isDefined) {
    authenticationResponseDto.property(accessRoleProperty.get.name, accessRoleProperty.get)
  }
  authenticationResponseDto.property(authenticationCodeProperty.name, authenticationCodeProperty).unwrapp

  /**
   * Every method here is custom and adds no DAOs by itself, so the user model's DAO is listed
   * directly.
   */
  override def necessaryDAOs: List[Dao] = List(security.userModel.dao)

  /**
   * Sign-up exists only when the user model has both a user name and a password property.
   */
  val signUpApi: Option[CustomApiMethod] = (userNameProperty, passwordProperty) match {
    case (Some(userName), Some(password)) => {
      val signUpDto = dto("SignUpDto")
      signUpDto.property(userName.name, userName)
      signUpDto.property(password.name, password)
      val signUpApi = custom("signUp", Some("signUpDto", signUpDto), Some(authenticationResponseDto)).slickSession.fallible
      // Keeps the route record returned by post so it can be told to store the session.
      val signUpApiRest = this.apiLayer.project.post(signUpApi, "signUp")
      signUpApiRest.sessionHandling = Some(SessionHandling.STORE)
      signUpApi.customValue = Some(
        s"""
           |    val user = securedService.signUp(signUpDto.${userName.name}, signUpDto.${password.name}).get
           |    new AuthenticationResponseDto(user.${userName.name},${accessRoleProperty.fold("")(" user." + _.name + ",")} user.${authenticationCodeProperty.name}.get)""".stripMargin)
      Some(signUpApi)
    }
    case _ => None
  }

  /**
   * Same conditions and response as sign-up, but it calls signIn.
   */
  val signInApi: Option[CustomApiMethod] = (userNameProperty, passwordProperty) match {
    case (Some(userName), Some(password)) => {
      val signInDto = dto("SignInDto")
      signInDto.property(userName.name, userName)
      signInDto.property(password.name, password)
      val signInApi = custom("signIn", Some("signInDto", signInDto), Some(authenticationResponseDto)).slickSession.fallible
      val signInApiRest = this.apiLayer.project.post(signInApi, "signIn")
      signInApiRest.sessionHandling = Some(SessionHandling.STORE)
      signInApi.customValue = Some(
        s"""
           |    val user = securedService.signIn(signInDto.${userName.name}, signInDto.${password.name}).get
           |    new AuthenticationResponseDto(user.${userName.name},${accessRoleProperty.fold("")(" user." + _.name + ",")} user.${authenticationCodeProperty.name}.get)""".stripMargin)
      Some(signInApi)
    }
    case _ => None
  }

  /**
   * secured runs addSecurity, which needs securedService; the constructor always passes Some here.
   */
  val signOutApi = custom("signOut", None, None).slickTransactional.secured
  val signOutApiRest = this.apiLayer.project.post(signOutApi, "signOut")
  // The sign-out route clears the session, while sign-in and sign-up store it.
  signOutApiRest.sessionHandling = Some(SessionHandling.CLEAR)
  signOutApi.customValue = Some(
    s"""
       |      securedService.signOut(authenticationCode)""".stripMargin)

  val authenticationCodeDto = dto("AuthenticationCodeDto")
  authenticationCodeDto.property(authenticationCodeProperty.name, authenticationCodeProperty).unwrapp

  /**
   * Uses the ApiMethod route helper, so no session handling is set on this route; the parameter is
   * added after construction.
   */
  val authenticateApi = custom("authenticate", None, Some(authenticationResponseDto)).slickTransactional.fallible.restPost("authenticate")
  authenticateApi.property("authenticationDto", Type(authenticationCodeDto))
  // The user name argument is emitted only when the property exists, which keeps the arguments
  // aligned with the response DTO's fields.
  authenticateApi.customValue = Some(
    s"""
       |    val user = securedService.authenticate(authenticationDto.${authenticationCodeProperty.name}).get
       |    new AuthenticationResponseDto(${userNameProperty.fold("")("user." + _.name + ", ")}${accessRoleProperty.fold("")("user." + _.name + ", ")}user.${authenticationCodeProperty.name}.get)""".stripMargin)
}

/**
  * Scala specific file generated for API.
  *
  * @param api API for which scala file is generated.
  */

case class ApiFile(api: Api) extends ScalaFile {

  /**
   * Project, name and package come from the Api; packagee.get assumes the Api has a package.
   */
  val project = api.apiLayer.project

  val name = api.name

  val packagee: String = api.packagee.get

  // Imports the SQL package if present, otherwise the NoSQL one; head throws when neither exists.
  importt(s"${List(project.sql, project.noSql).flatten.head.packagee}._")

  importt(s"${project.service.packagee}._")

  importt(api.logging)

  importt("scala.util._")

  // One import per distinct session type among the DAOs the Api depends on.
  api.necessaryDAOs.map(_.sessionType).distinct.foreach(sessionType => importt(sessionType))

  declaration(api)

  // Each DTO is declared together with its companion.
  api.dtos.foreach(dto => {
    declaration(dto)
    declaration(dto.companion())
  })
}
