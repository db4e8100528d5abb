/*
 * Shared DateValue with the same unevaluated DateTime.now(DateTimeZone.UTC) text as NOW, but typed
 * through DateValue with DATE.typee().
 */
package eu.lornelia.dry.generator

object TODAY extends DateValue("DateTime.now(DateTimeZone.UTC)")
