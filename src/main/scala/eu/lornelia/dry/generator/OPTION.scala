/*
 * Describes the generic Option type, whose default value is NONE; generating it throws.
 */
package eu.lornelia.dry.generator

object OPTION extends SimpleClass("Option", None) {

  val T = GenericTypeDeclaration("T")
  generic(T)

  override def generate: String =
    throw new IllegalStateException

  override def defaultValue = Some(NONE)
}
