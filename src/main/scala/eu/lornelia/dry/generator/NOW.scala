/*
 * Shared TimeValue whose text is the expression DateTime.now(DateTimeZone.UTC), kept as a string
 * and not evaluated here.
 */
package eu.lornelia.dry.generator

object NOW extends TimeValue("DateTime.now(DateTimeZone.UTC)")
