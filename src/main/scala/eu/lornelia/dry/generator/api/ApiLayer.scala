/*
 * Collects a project's API groups and writes their sources: callers register groups through add,
 * then save writes the search DTO, the optional secured API, each group's file and the
 * configuration.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator.service.ServiceLayer
import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.generator.{Layer, Project}

import scala.collection.mutable.ListBuffer

case class ApiLayer(project: Project, logging: Logging, serviceLayer: ServiceLayer) extends Layer {

  val packagee = s"${project.packagee}.api"

  /**
   * The authentication API, when present, comes first, followed by the added groups in insertion
   * order.
   */
  def apis: List[Api] = authenticationApi.toList ::: _apis.toList

  def add(name: String): Api = {
    val newApiGroup = new Api(this, name, logging, project.service.securedService)
    _apis += newApiGroup
    newApiGroup
  }

  /**
   * Needs serviceLayer.securedService to be defined whenever project.security is set, or the .get
   * throws.
   */
  lazy val authenticationApi: Option[AuthenticationApi] =
    project.security.map {
      new AuthenticationApi(this, logging, serviceLayer.securedService.get, _)
    }

  lazy val securedApi: Option[SecuredApi] =
    serviceLayer.securedService.map {
      new SecuredApi(this, project.security.get, _)
    }

  /**
   * Takes apis on first access, so groups added after that are not included.
   */
  lazy val apiConfiguration = ApiConfiguration(this, serviceLayer.serviceConfiguration, apis)

  override def save(): Unit = {
    SearchResultDtoFile(this).save()
    if (securedApi.isDefined) SecuredApiFile(securedApi.get).save()

    apis.foreach {
      ApiFile(_).save()
    }

    ApiConfigurationFile(apiConfiguration).save()
  }

  private val _apis: ListBuffer[Api] = ListBuffer[Api]()

}
