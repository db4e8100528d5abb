/*
 * Concrete Trait holding just a name and an optional package, adding no members.
 */
package eu.lornelia.dry.generator

class SimpleTrait(val name: String, val packagee: Option[String]) extends Trait
