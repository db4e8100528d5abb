/*
 * Models the generic List type and literal list values built from other values.
 */
package eu.lornelia.dry.generator

object LIST extends SimpleClass("List", None) {

  val T = GenericTypeDeclaration("T")
  generic(T)

  override def generate: String =
    throw new IllegalStateException

  override def defaultValue = Some(NIL)
}

/**
 * The element type is the first value's type, so calling this with no values throws.
 */
case class LIST(values: Value*) extends Value(values.map(_.value).mkString("List(", ", ", ")"), LIST.typee(values.head.typee)) {}
