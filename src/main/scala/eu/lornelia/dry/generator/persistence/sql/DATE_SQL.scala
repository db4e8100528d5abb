package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.SimpleClass

/**
  * ScalaClass representation of Date sql Class
  *
  */

object DATE_SQL extends SimpleClass("Date", Some("java.sql"))
