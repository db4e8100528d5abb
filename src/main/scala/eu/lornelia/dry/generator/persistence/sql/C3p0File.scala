/*
 * Describes a generated c3p0 properties resource whose connection-pool settings are fixed text.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.util.File

class C3p0File(slickPersistence: SqlLayer) extends File {
  override def path = "src/main/resources/META-INF/c3p0.properties"

  /**
   * stripMargin drops the leading whitespace and bars, so each property starts flush on its own
   * line.
   */
  override def content =
    """c3p0.minPoolSize=20
      |c3p0.maxPoolSize=100
      |c3p0.maxIdleTime=14400
      |c3p0.idleConnectionTestPeriod=3600
      |c3p0.testConnectionOnCheckout=true""".stripMargin
}
