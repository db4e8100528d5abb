package eu.lornelia.dry.generator

/**
    * Developer
    *
    * @param name folder where files are placed
    */
  case class Developer(name: String)

  /**
    * Represents properties specific for given project
    */
  case class ProjectProperties(name: String, key: String, defaultValue: String, testDefaultValue: String)

  /**
    * app.properties file with one key=value line per project property
    *
    * @param project   project to use projectProperties values in
    * @param developer sub folder where the files are placed
    * @param test      if true, files are placed in config/test path, otherwise files are placed in config/main
    */
  case class PropertyFile(project: Project, developer: Developer, test: Boolean) extends ProjectFile {
    /**
     * The path includes the developer name, e.g. developer "dev" with test set gives
     * config/test/dev/app_test.properties.
     */
    override val path: String =
      if (test) s"config/test/${developer.name}/app_test.properties" else s"config/main/${developer.name}/app.properties"

    override def content: String = {
      // Lines keep the order of project.projectProperties. The test flag picks testDefaultValue
      // over defaultValue, e.g. key db.url gives "db.url=<testDefaultValue>".
      val projectProperties = project.projectProperties map {
        projectProperty => s"${projectProperty.key}=${
          if (test) {
            projectProperty.testDefaultValue
          } else {
            projectProperty.defaultValue
          }
        }"
      }
      // The content opens with a newline, so the file starts with a blank line. With no project
      // properties the whole file is that single newline.
      s"""
         |${projectProperties.mkString("\n")}""".stripMargin
    }
  }

  /**
    * logback.xml file that logs the project package at TRACE level to the console
    *
    * @param project   project to use package value in
    * @param developer sub folder where the files are placed
    * @param test      if true, files are placed in config/test path, otherwise files are placed in config/main
    */
  case class LogbackXmlFile(project: Project, developer: Developer, test: Boolean) extends ProjectFile {
    override def path: String =
      if (test) s"config/test/${developer.name}/logback-test.xml" else s"config/main/${developer.name}/logback.xml"

    /**
     * The XML declaration must come first, so this string starts with no newline. Because the root
     * is OFF, only loggers under project.packagee print.
     */
    override def content: String =
      s"""<?xml version="1.0" encoding="UTF-8"?>
         |<configuration>
         |
         |    <appender name="STDOUT" class="ch.qos.logback.core.ConsoleAppender">
         |        <encoder>
         |            <pattern>%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n</pattern>
         |        </encoder>
         |    </appender>
         |
         |    <logger name="${project.packagee}" level="TRACE"/>
         |
         |    <root level="OFF">
         |        <appender-ref ref="STDOUT" />
         |    </root>
         |</configuration>""".stripMargin
  }
