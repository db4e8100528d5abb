/*
 * Type entry for Slick's Session, exposed under the alias SlickSession.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.SimpleClass

/**
  * ScalaClass representation of Session slick class
  *
  */

object SLICK_SESSION extends SimpleClass("SlickSession", Some("scala.slick.jdbc.JdbcBackend")){

  /**
   * Renaming import, e.g. scala.slick.jdbc.JdbcBackend.{Session => SlickSession}; None without a
   * package.
   */
  override val importt: Option[String] = packagee.map(pkg => s"$pkg.{Session => $name}")
}
