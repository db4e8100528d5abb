/*
 * Models a generic pair class whose properties _1 and _2 are typed by the parameters T1 and T2.
 */
package eu.lornelia.dry.generator

object TUPPLE extends SimpleClass("", None) {
  val T1: GenericTypeDeclaration = GenericTypeDeclaration("T1")
  generic(T1)
  val T2: GenericTypeDeclaration = GenericTypeDeclaration("T2")
  generic(T2)

  val _1 = property("_1", Type(T1))
  val _2 = property("_2", Type(T2))
}
