/*
 * Describes the generic Try type from scala.util; generating it throws.
 */
package eu.lornelia.dry.generator

object TRY extends SimpleClass("Try", Some("scala.util")) {

  val T = GenericTypeDeclaration("T")
  generic(T)

  override def generate: String =
    throw new IllegalStateException
}
