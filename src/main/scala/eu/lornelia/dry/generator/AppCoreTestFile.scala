/*
 * Wraps an AppCoreTest as a test source file in the same package. It imports the test
 * configuration object's members, JUnit, Joda time and fabut, plus the SQL or Cassandra packages
 * and their sessions for whichever persistence layers the project defines.
 */
package eu.lornelia.dry.generator

import eu.lornelia.dry.generator.persistence.noSql.CASSANDRA_SESSION
import eu.lornelia.dry.generator.persistence.sql.SLICK_SESSION

case class AppCoreTestFile(appCoreTest: AppCoreTest) extends TestScalaFile {
  override def project: Project = appCoreTest.project
  override def name: String = appCoreTest.name
  /**
   * The get cannot fail, because AppCoreTest always sets Some(project.packagee).
   */
  override def packagee: String = appCoreTest.packagee.get

  importt("java.sql.{Blob, Date, Timestamp}")
  importt("java.util.UUID")
  importt("org.joda.time.DateTime")
  importt("org.junit.Assert._")
  importt(
    s"${project.appTestConfiguration.packagee.get}.${project.appTestConfiguration.name}._")
  // The SQL package and Slick session are imported only when the project has an SQL layer, and the
  // Cassandra ones only with a NoSQL layer.
  if (project.sql.isDefined) {
    importt(s"${project.sql.get.packagee}._")
    importt(SLICK_SESSION)
  }
  if (project.noSql.isDefined) {
    importt(s"${project.noSql.get.packagee}._")
    importt(CASSANDRA_SESSION)
  }
  importt("eu.lornelia.fabut._")
  importt("org.joda.time.DateTime")
  importt("org.junit.Assert._")

  importt("scala.collection.JavaConversions._")
  importt("scala.collection.mutable.ListBuffer")

  declaration(appCoreTest)
}
