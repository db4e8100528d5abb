/*
 * Wraps an AppConfiguration as a Scala source file, taking its project, name and package from it
 * and importing the types that the generated body uses.
 */
package eu.lornelia.dry.generator

case class AppConfigurationFile(appConfiguration: AppConfiguration) extends ScalaFile {
  override val project: Project = appConfiguration.project
  override val name: String = appConfiguration.name
  /**
   * The get cannot fail, because AppConfiguration always passes Some(project.packagee).
   */
  override val packagee: String = appConfiguration.packagee.get

  importt("java.io.FileInputStream")
  importt("java.util.Properties")
  importt("javax.servlet.ServletContext")
  importt("ch.qos.logback.classic.LoggerContext")
  importt("ch.qos.logback.classic.joran.JoranConfigurator")
  importt(s"${project.api.packagee}._")
  // The HTTP API class is imported only when REST exists, matching restContent.
  if (appConfiguration.rest.isDefined) {
    importt(appConfiguration.rest.get.httpApi)
  }
  importt("org.slf4j.LoggerFactory")
  importt("org.scalatra.LifeCycle")

  declaration(appConfiguration)
}
