/*
 * Generates the web.xml deployment descriptor for a Scalatra servlet app and writes it under
 * src/main/webapp/WEB-INF. The ScalatraListener it registers starts the app using the LifeCycle
 * class named in the context-param.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator.{AppConfiguration, ProjectFile}

case class WebXmlFile(appConfiguration: AppConfiguration) extends ProjectFile {
  override def path: String = "src/main/webapp/WEB-INF/web.xml"

  /**
   * The context-param value comes from appConfiguration.importt. Calling .get throws if importt is
   * None, so the configuration must be set before this content is built.
   */
  override def content: String =
    s"""<?xml version="1.0" encoding="UTF-8"?>
       |<web-app xmlns="http://java.sun.com/xml/ns/javaee"
       |         xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       |         xsi:schemaLocation="http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd"
       |         version="3.0">
       |
       |    <context-param>
       |        <param-name>org.scalatra.LifeCycle</param-name>
       |        <param-value>${appConfiguration.importt.get}</param-value>
       |    </context-param>
       |
       |    <listener>
       |        <listener-class>org.scalatra.servlet.ScalatraListener</listener-class>
       |    </listener>
       |</web-app>""".stripMargin
}
