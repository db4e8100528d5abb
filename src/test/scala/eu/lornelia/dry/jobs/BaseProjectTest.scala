/*
 * Generates projects that have no models and checks the base skeleton they get: the pom,
 * per-developer config files, configuration classes, util and service sources and a test base. It
 * also checks that generate deletes stale sources and config directories but leaves the model file
 * that declares the project untouched.
 */
package eu.lornelia.dry.jobs

import java.io.File
import java.nio.file.{Files, Paths}

import eu.lornelia.dry.generator.{FileUtil, Project}
import eu.lornelia.dry.jobs.Generated._
import org.junit.Assert._
import org.junit.Test

/**
 * Two developers, so each config file below is expected once per developer.
 */
object BaseModel extends Project("org.example", "base") {
  developer("ann")
  developer("bob")
}

object PropertiesModel extends Project("org.example", "props") {
  developer("ann")
  // The arguments are the Scala name, the property key, the main value and the test value. The
  // value /var/uploads goes to app.properties, /tmp/uploads goes to app_test.properties, and
  // AppConfiguration gets a lazy val reading the key.
  projectProperty("uploadDir", "upload.dir", "/var/uploads", "/tmp/uploads")
}

object EnumerationModel extends Project("org.example", "enums") {
  // The values keep their order, so the generated list reads RED :: GREEN :: Nil.
  enumeration("Color").values("RED", "GREEN")
}

class BaseProjectTest {

  @Test
  def baseProjectIsWrittenAndTheModelFileKept(): Unit = {
    val modelPath = "src/main/scala/eu/lornelia/dry/jobs/BaseModel.scala"
    // Writes a file at the model's own source path so generate has something to keep; its bytes
    // are compared afterwards.
    FileUtil.printToFile(FileUtil.createFile(modelPath), "package eu.lornelia.dry.jobs\n\nobject BaseModel\n")
    val model = Files.readAllBytes(Paths.get(modelPath))
    // Stale files under src/main/scala and config/main that generate must remove.
    FileUtil.printToFile(FileUtil.createFile("src/main/scala/Stale.scala"), "stale")
    FileUtil.printToFile(FileUtil.createFile("config/main/old/app.properties"), "stale")

    BaseModel.generate()

    assertArrayEquals(model, Files.readAllBytes(Paths.get(modelPath)))
    assertFalse(new File("src/main/scala/Stale.scala").exists)
    // The whole old directory is gone, not just the file in it.
    assertFalse(new File("config/main/old").exists)
    val pom = read("pom.xml")
    // groupId and artifactId come from the two Project arguments, on consecutive lines with
    // four-space indentation.
    assertTrue(pom.contains("<groupId>org.example</groupId>\n    <artifactId>base</artifactId>"))
    for (developer <- List("ann", "bob")) {
      assertExists(s"config/main/$developer/app.properties", s"config/test/$developer/app_test.properties")
      // Both the main and the test logback files log the project's package at TRACE.
      assertContains(s"config/main/$developer/logback.xml", """<logger name="org.example.base" level="TRACE"/>""")
      assertContains(s"config/test/$developer/logback-test.xml", """<logger name="org.example.base" level="TRACE"/>""")
    }
    val main = "src/main/scala/org/example/base"
    // Without REST, AppConfiguration only extends ApiConfiguration, without the LifeCycle seen in
    // the REST project.
    assertContains(s"$main/AppConfiguration.scala", "class AppConfiguration extends ApiConfiguration")
    assertContains("src/test/scala/org/example/base/AppTestConfiguration.scala", "object AppTestConfiguration extends ApiConfiguration")
    assertContains("src/test/scala/org/example/base/AppCoreTest.scala", "class AppCoreTest")
    assertContains(s"$main/util/Logger.scala", "package org.example.base.util", "trait Logger", "class DefaultLogger", "trait Logging")
    assertContains(s"$main/util/Exceptions.scala", "case class BadRequestException(code: String)")
    assertContains(s"$main/service/Errors.scala", "import org.example.base.util._")
    assertContains(s"$main/service/ServiceConfiguration.scala", "trait ServiceConfiguration")
    assertContains(s"$main/api/ApiConfiguration.scala", "trait ApiConfiguration extends ServiceConfiguration")
    assertContains(s"$main/api/SearchResultDto.scala", "results: List[T]")
    assertContains(s"$main/persistence/Enums.scala", "case class SortOrder(name: String) extends Enum")
  }

  @Test
  def projectPropertyGoesToBothPropertyFilesAndTheConfiguration(): Unit = {
    PropertiesModel.generate()

    assertContains("config/main/ann/app.properties", "upload.dir=/var/uploads")
    assertContains("config/test/ann/app_test.properties", "upload.dir=/tmp/uploads")
    assertContains("src/main/scala/org/example/props/AppConfiguration.scala",
      """lazy val uploadDir: String = properties.getProperty("upload.dir")""")
  }

  @Test
  def enumerationIsWrittenWithItsValues(): Unit = {
    EnumerationModel.generate()

    assertContains("src/main/scala/org/example/enums/persistence/Enums.scala",
      "case class Color(name: String) extends Enum",
      """val RED = Color("RED")""",
      """val GREEN = Color("GREEN")""",
      "val values: List[Color] = RED :: GREEN :: Nil",
      "def withName(name:String):Color = values.find(_.name == name).get")
  }
}
