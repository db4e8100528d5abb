/*
 * Generates the source of the application's configuration class as a SimpleClass in the project's
 * package, with the class body held as text in value. The body configures logback and loads
 * app.properties from a directory named by an environment variable. It exposes each project
 * property as a lazy String and, when a REST layer exists, adds servlet init and destroy hooks.
 */
package eu.lornelia.dry.generator

import eu.lornelia.dry.generator.rest.LifeCycle

case class AppConfiguration(project: Project) extends SimpleClass(name = "AppConfiguration", packagee = Some(project.packagee)) {

  val rest = project.rest

  // LifeCycle is passed to parent only when a REST layer exists, because only then does the body
  // contain the init and destroy overrides.
  if (rest.isDefined) parent(LifeCycle)

  parent(project.api.apiConfiguration)

  def restContent: Option[String] = rest.map { rest =>
    s"""
       |  lazy val httpAPI = new ${rest.httpApi.name}(${rest.httpApi.properties.map(property => s"${property.name}").mkString(", ")})
       |
       |  override def init(context: ServletContext) {
       |
       |    context.mount(httpAPI, "/api/*") // mount servlets
       |    initialize()
       |  }
       |
       |  override def destroy(context: ServletContext): Unit = {
       |    cleanup()
       |  }
       |""".stripMargin
  }

  /**
   * The variable is the upper-cased project name plus _HOME, so project shop reads
   * SHOP_HOME/logback.xml and SHOP_HOME/app.properties and names its logger context Shop.
   */
  override val value: Option[String] = Some(
    s"""{
       |
       |  val logConfigurationFile = System.getenv("${project.name.toUpperCase}_HOME") + "/logback.xml"
       |  val context: LoggerContext = LoggerFactory.getILoggerFactory.asInstanceOf[LoggerContext]
       |  val jc: JoranConfigurator = new JoranConfigurator()
       |  context.reset()
       |  context.putProperty("application-name", "${project.name.capitalize}")
       |  jc.setContext(context)
       |  jc.doConfigure(logConfigurationFile)
       |
       |  lazy val appPropertyFilePath = System.getenv("${project.name.toUpperCase}_HOME") + "/app.properties"
       |  lazy val properties: Properties = {
       |    val properties = new Properties()
       |    val propertiesStream = new FileInputStream(appPropertyFilePath)
       |    try properties.load(propertiesStream) finally propertiesStream.close()
       |    properties
       |  }
       |
       |${
      project.projectProperties
        .map { projectProperty =>
          s"""  lazy val ${projectProperty.name}: String = properties.getProperty("${projectProperty.key}")"""
        }
        .mkString("\n")
    }
       |
       |  def initialize():Unit = {
       |    //TODO do initialization
       |  }
       |
       |  def cleanup():Unit = {
       |    //TODO do cleanup
       |  }
       |${restContent.getOrElse("")}
       |}""".stripMargin)
}
