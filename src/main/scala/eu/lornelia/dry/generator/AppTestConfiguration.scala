/*
 * Generates the test configuration object, typed by the API configuration. It reads properties
 * from the classpath resource app_test.properties instead of an environment directory, exposes
 * each project property as a lazy String, and starts a mock SMTP server when mail sending is
 * configured.
 */
package eu.lornelia.dry.generator

import eu.lornelia.dry.generator.api.ApiConfiguration

case class AppTestConfiguration(project: Project,apiConfiguration: ApiConfiguration) extends SimpleObject(name = "AppTestConfiguration", typee = apiConfiguration.typee(), packagee = Some(project.packagee)) {
    /**
     * The snippet is emitted only with a mail sender. It uses smtpUrl and smtpPort, which this
     * body declares only if projectProperties contain those names.
     */
    val wiser:String=if(project.service.mailSender.isDefined){
    """
      |  //start mock SMTP
      |  val wiser = new Wiser()
      |  wiser.setHostname(smtpUrl)
      |  wiser.setPort(smtpPort.toInt)
      |  wiser.start()""".stripMargin}
    else ""
  override val value: Option[String] = Some(
    s"""{
       |
       |  lazy val testPropertyFileName = "/app_test.properties"
       |
       |  lazy val properties: Properties = {
       |    val properties = new Properties()
       |    properties.load(getClass.getResourceAsStream(testPropertyFileName))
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
       |${wiser}
       |}""".stripMargin)
}
