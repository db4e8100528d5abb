/*
 * Wraps the secured service as a Scala source file in its package, importing the first of the SQL
 * and NoSQL packages, util, the session type and Try.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.ScalaFile

case class SecuredServiceFile(securedService: SecuredService) extends ScalaFile {
  val project = securedService.services.project
  val name = securedService.name
  val packagee = securedService.packagee.get

  importt(s"${List(project.sql, project.noSql).flatten.head.packagee}._")
  importt(s"${project.util.packagee}._")
  importt(securedService.sessionType)
  importt("scala.util.Try")

  declaration(securedService)
}
