/*
 * Generates the source of a Scala trait that adds HTTP caching headers to a servlet response,
 * along with the file that emits it. CacheControlSupport holds the trait body as text and places
 * it in the rest layer's package. CacheControlSupportFile adds the imports that body needs and
 * declares it.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator.{ScalaFile, Project, SimpleTrait}

case class CacheControlSupport(webLayer: RestLayer)
    extends SimpleTrait("CacheControlSupport", Some(webLayer.packagee)) {

  val project = webLayer.project

  /**
   * The body leaves request and response abstract, so the class that mixes in the trait must
   * supply them. It uses servlet and Joda-Time types unqualified, which resolve only through the
   * imports CacheControlSupportFile adds.
   */
  override val value: Option[String] = Some(
    s"""{
       |
       |  implicit def request: HttpServletRequest
       |
       |  implicit def response: HttpServletResponse
       |
       |  val RFC1123_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z"
       |  val dateTimeFormat = DateTimeFormat.forPattern(RFC1123_PATTERN)
       |
       |  def noCache() = {
       |    response.addHeader("Cache-Control", "no-store, no-cache, must-revalidate")
       |    response.addHeader("Pragma", "no-cache")
       |  }
       |
       |  def maxAge(seconds: Long) = {
       |    response.addHeader("Cache-Control", "max-age=" + seconds)
       |  }
       |
       |  def expires(expiration: DateTime) = {
       |    response.addHeader("Expires", dateTimeFormat.print(expiration))
       |  }
       |
       |}""".stripMargin
  )

}

case class CacheControlSupportFile(cacheControlSupport: CacheControlSupport) extends ScalaFile {

  override val project: Project = cacheControlSupport.webLayer.project

  /**
   * CacheControlSupport always passes Some(webLayer.packagee), so get finds a value here.
   */
  override val packagee: String = cacheControlSupport.packagee.get

  override val name: String = cacheControlSupport.name

  importt("javax.servlet.http.{HttpServletRequest, HttpServletResponse}")
  importt(s"org.joda.time.DateTime")
  importt(s"org.joda.time.format.DateTimeFormat")

  declaration(cacheControlSupport)

}
