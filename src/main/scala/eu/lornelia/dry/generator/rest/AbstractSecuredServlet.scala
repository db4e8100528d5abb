/*
 * Produces the source text of an abstract servlet base class. It declares ScalatraServlet and the
 * logging type as parents, and its body holds a JSON formats value, an error handler that turns
 * exceptions into HTTP responses, and a security-token getter and setter. It then appends JSON
 * serializers for byte arrays, dates, UUIDs and each given enumeration. The enumeration list is
 * read twice, once for the formats chain and once for the serializer classes, so each registered
 * name matches a class that gets emitted.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.util.Logging

/**
 * The web layer supplies both the package and the project, and each enumeration gets a serializer
 * in the formats chain.
 */
case class AbstractSecuredServlet(webLayer: RestLayer, enumerations: List[EnumerationTypeDeclaration], logging: Logging)
  extends SimpleClass("AbstractSecuredServlet", Some(webLayer.packagee)) {
  val project = webLayer.project
  abstractt
  // The body text calls halt, cookies, request and logger without defining them, so it relies on
  // these parents to supply them.
  parent(ScalatraServlet)
  parent(logging)

  /**
   * Interpolation runs before stripMargin, so the enumeration serializers' margins are stripped
   * here as well. For enumerations Color and Size, the formats line ends "+ new ColorSerializer +
   * new SizeSerializer". In the generated error handler, bad-request and data-constraint codes
   * become 400 and unauthorized codes become 401, each with the code as body. Anything else is
   * logged as an error and becomes 500. The token getter prefers the cookie over the header when
   * both exist, and it halts with 401 when neither exists.
   */
  override val value: Option[String] = Some(
    s"""{
       |
       |  val SECURITY_TOKEN = "X-SPORT-AUTH"
       |
       |  protected implicit val jsonFormats: Formats = DefaultFormats + new ArrayByteSerializer + DateTimeSerializer + new UUIDSerializer + ${(enumerations map (e => s"new ${e.name}Serializer")).mkString(" + ")}
       |
       |  error {
       |    case BadRequestException(code) =>
       |      logger.trace("BadRequest error occurred with code: " + code)
       |      halt(BadRequest(body = code))
       |    case DataConstraintException(code) =>
       |      logger.trace("Data constraint error occurred with code: " + code)
       |      halt(BadRequest(body = code))
       |    case UnauthorizedException(code) =>
       |      logger.trace("Unauthorized error occurred with code: " + code)
       |      halt(Unauthorized(body = code))
       |    case e =>
       |      logger.error("Unknown error occurred", e)
       |      halt(InternalServerError(reason = e.toString))
       |  }
       |
       |  def securityToken: String = (cookies.get(SECURITY_TOKEN), request.header(SECURITY_TOKEN)) match {
       |    case (Some(authCode), _) =>
       |      logger.trace("Requested security token is found in cookie")
       |      authCode
       |    case (_, Some(authCode)) =>
       |      logger.trace("Requested security token is found in header cookie")
       |      authCode
       |    case _ =>
       |      logger.error("Security token doesn't exist")
       |      halt(Unauthorized(reason = "USER_CREDENTIALS_ARE_INVALID"))
       |  }
       |
       |  def securityToken_=(token: String) = cookies.set(SECURITY_TOKEN, token)
       |
       |}
       |
       |class ArrayByteSerializer extends Serializer[Array[Byte]] {
       |  private val MyClassClass = classOf[Array[Byte]]
       |
       |  def deserialize(implicit format: Formats): PartialFunction[(TypeInfo, JValue), Array[Byte]] = {
       |    case (TypeInfo(MyClassClass, _), json) => json match {
       |      case JString(content) =>
       |        new sun.misc.BASE64Decoder().decodeBuffer(content)
       |      case x => throw new MappingException("Can't convert " + x + " to Array[Byte]")
       |    }
       |  }
       |
       |  def serialize(implicit formats: Formats): PartialFunction[Any, JValue] = {
       |    case x: Array[Byte] => JString(new BASE64Encoder().encode(x))
       |  }
       |}
       |
       |case object DateTimeSerializer extends CustomSerializer[DateTime](format => ( {
       |  case JString(s) =>
       |    val milliseconds: Long = format.dateFormat.parse(s).map(_.getTime).getOrElse(throw new MappingException("Invalid date format " + s))
       |    new DateTime(milliseconds)
       |}, {
       |  case d: DateTime => JString(format.dateFormat.format(d.toDate))
       |}
       |  ))
       |
       |class UUIDSerializer extends Serializer[UUID] {
       |  private val MyClassClass = classOf[UUID]
       |
       |  def deserialize(implicit format: Formats): PartialFunction[(TypeInfo, JValue), UUID] = {
       |    case (TypeInfo(MyClassClass, _), json) => json match {
       |      case JString(content) => UUID.fromString(content)
       |      case x => throw new MappingException("Can't convert " + x + " to UUID")
       |    }
       |  }
       |
       |  def serialize(implicit formats: Formats): PartialFunction[Any, JValue] = {
       |    case x: UUID => JString(x.toString)
       |  }
       |}
       |
       |${enumerations map generateEnumSerializer mkString "\n\n"}""".stripMargin)

  // margins are stripped by the enclosing template
  private def generateEnumSerializer(enum: EnumerationTypeDeclaration) =
    // For an enumeration named Color this emits ColorSerializer. It reads a JSON string through
    // Color.withName and writes x.name, so the round trip depends on those names matching. Any
    // non-string JSON value throws MappingException.
    s"""class ${enum.name}Serializer extends Serializer[${enum.name}] {
      |  private val MyClassClass = classOf[${enum.name}]
      |
      |  def deserialize(implicit format: Formats): PartialFunction[(TypeInfo, JValue), ${enum.name}] = {
      |    case (TypeInfo(MyClassClass, _), json) => json match {
      |      case JString(content) => ${enum.name}.withName(content)
      |      case x => throw new MappingException("Can't deserialize " + x + " to ${enum.name}")
      |    }
      |  }
      |
      |  def serialize(implicit formats: Formats): PartialFunction[Any, JValue] = {
      |    case x: ${enum.name} => JString(x.name)
      |  }
      |}"""
}
