/*
 * Concrete Class holding just a name and an optional package, adding no members.
 */
package eu.lornelia.dry.generator

class SimpleClass(val name: String, val packagee: Option[String]) extends Class
