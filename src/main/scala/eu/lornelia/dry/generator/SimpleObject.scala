/*
 * Concrete Object supplying a name, a mutable type and an optional package.
 */
package eu.lornelia.dry.generator

class SimpleObject(val name: String, override var typee: Type, val packagee: Option[String] = None) extends Object
