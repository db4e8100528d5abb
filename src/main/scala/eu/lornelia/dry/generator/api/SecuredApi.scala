/*
 * Generates the source of a trait whose secure method authenticates an auth code through the
 * secured service, throws on invalid credentials, optionally checks access roles, then applies the
 * caller's function to the user. SecuredApiFile emits that trait with its imports.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator.service.SecuredService
import eu.lornelia.dry.generator.{Property, ScalaFile, Security, SimpleTrait}

case class SecuredApi(apiLayer: ApiLayer, security: Security, securedService: SecuredService)
  extends SimpleTrait("SecuredApi", Some(apiLayer.packagee)) {

  /**
   * Used both for the generated implicit session parameter and as an import in SecuredApiFile.
   */
  val sessionType = security.userModel.dao.sessionType

  override val value: Option[String] = {
    // Extra parameter and role check are only generated when the user model has an access role property
    val accessRoles =
      security.userModel.accessRoleProperty.fold("")(accessRole => s", accessRoles: List[${accessRole.basicType.name}] = Nil")

    // With the default empty list any authenticated user passes; otherwise the user's role must be
    // in the list.
    val accessRolesCheck = security.userModel.accessRoleProperty.fold("")(
      accessRole =>
        s"    if (accessRoles.nonEmpty && !accessRoles.contains(user.${accessRole.name})) throw ${security.insufficientRightsError.name}")

    Some(
      s"""{
         |
         |  val securedService: ${securedService.name}
         |
         |  def secure[T](authCode: String$accessRoles)(f: ${security.userModel.name} => T)(implicit ${Property.SLICK_SESSION}: ${sessionType.name}): T = {
         |    val user = securedService.authenticate(authCode).getOrElse(throw ${security.credentialsAreInvalidError.name})
         |$accessRolesCheck
         |    f(user)
         |  }
         |
         |}""".stripMargin)
  }

}

case class SecuredApiFile(securedApi: SecuredApi) extends ScalaFile {

  override val project = securedApi.apiLayer.project

  /**
   * Always defined, since SecuredApi passes Some(apiLayer.packagee) to SimpleTrait.
   */
  override val packagee = securedApi.packagee.get

  override val name = securedApi.name

  // Prefers the sql layer's package over the noSql one; at least one must be defined or head
  // throws.
  importt(s"${List(project.sql, project.noSql).flatten.head.packagee}._")
  importt(s"${project.service.packagee}._")
  importt(securedApi.sessionType)

  declaration(securedApi)

}
