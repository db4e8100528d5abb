/*
 * Generates a trait in the API layer's package, with the service configuration as its parent, that
 * lazily constructs every API.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator.service.ServiceConfiguration
import eu.lornelia.dry.generator.SimpleTrait
import eu.lornelia.dry.util.StringUtil

case class ApiConfiguration(apiLayer: ApiLayer, serviceConfiguration: ServiceConfiguration, apis: List[Api])
  extends SimpleTrait("ApiConfiguration", Some(apiLayer.packagee)){
  parent(serviceConfiguration)

  /**
   * For example, an API named UserApi with properties repo and clock gives "lazy val userApi:
   * UserApi = new UserApi(repo, clock)".
   */
  override val value: Option[String] = Some(s"""{
       |
       |  ${apis.map(api => s"lazy val ${StringUtil.decapitalize(api.name)}: ${api.name} = new ${api.name}(${api.properties.map(_.name).mkString(", ")})")
      .mkString("\n  ")}
       |}""")
}
