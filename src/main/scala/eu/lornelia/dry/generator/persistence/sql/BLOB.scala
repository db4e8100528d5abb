/*
 * Declares the generator's type entry for Blob in java.sql.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.SimpleClass

object BLOB extends SimpleClass("Blob", Some("java.sql"))
