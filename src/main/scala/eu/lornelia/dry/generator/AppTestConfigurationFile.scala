/*
 * Wraps an AppTestConfiguration as a test source file, importing Properties, Wiser and the API
 * package for the generated object.
 */
package eu.lornelia.dry.generator

case class AppTestConfigurationFile(appConfiguration: AppTestConfiguration) extends TestScalaFile {
  override val project: Project = appConfiguration.project
  override val name: String = appConfiguration.name
  override val packagee: String = appConfiguration.packagee.get

  importt("java.util.Properties")
  importt("org.subethamail.wiser.Wiser")
  importt(s"${project.api.packagee}._")
  declaration(appConfiguration)
}
