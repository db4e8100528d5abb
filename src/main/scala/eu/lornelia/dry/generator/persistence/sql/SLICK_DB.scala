/*
 * Declares the generator's type entry for Database in scala.slick.jdbc.JdbcBackend.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.SimpleClass

object SLICK_DB extends SimpleClass("Database", Some("scala.slick.jdbc.JdbcBackend"))
