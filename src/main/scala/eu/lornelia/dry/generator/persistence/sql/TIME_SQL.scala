package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.SimpleClass

/**
  * ScalaClass representation of Timestamp sql Class
  *
  */

object TIME_SQL extends SimpleClass("Timestamp", Some("java.sql"))
