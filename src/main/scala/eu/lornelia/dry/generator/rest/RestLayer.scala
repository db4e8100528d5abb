/*
 * Collects the Rest endpoints registered for a project's REST package and writes the generated
 * REST files. add records each endpoint in order, get looks one up by its API method, and save
 * writes the web.xml, secured servlet, cache-control and API files.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator.{Layer, Project}
import eu.lornelia.dry.generator.api._
import eu.lornelia.dry.generator.util.Logging

import scala.collection.mutable.ListBuffer

case class RestLayer(project: Project, logging: Logging) extends Layer {

  override val packagee = s"${project.packagee}.rest"

  lazy val abstractSecuredServlet = new AbstractSecuredServlet(this, project.enumerations, logging)
  lazy val cacheControlSupport = new CacheControlSupport(this)
  lazy val httpApi = new HttpApi(this)

  private val _rests = new ListBuffer[Rest]()
  def rests: List[Rest] = _rests.toList

  def add(apiMethod: ApiMethod, url: String, apiType: RestType): Rest = {
    val newRest = new Rest(apiMethod, url, apiType)
    _rests += newRest
    newRest
  }

  /**
   * Throws NoSuchElementException when no endpoint was added for the method.
   */
  def get(apiMethod: ApiMethod): Rest = rests.find(_.method == apiMethod).get

  override def save(): Unit = {
    new WebXmlFile(project.appConfiguration).save()
    new AbstractSecuredServletFile(abstractSecuredServlet).save()
    new CacheControlSupportFile(cacheControlSupport).save()
    new RestApiFile(httpApi).save()
  }
}
