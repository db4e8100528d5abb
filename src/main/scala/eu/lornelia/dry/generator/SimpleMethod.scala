/*
 * A concrete Method with a mutable return type and no value.
 */
package eu.lornelia.dry.generator

case class SimpleMethod(name: String, var typee: Type) extends Method {
  override def value: Option[String] = None
}
