/*
 * Renders Scala trait source: a header, plus a braced body of properties and methods only when
 * either is non-empty.
 */
package eu.lornelia.dry.generator

trait Trait extends TypeDeclaration {

  def declaration: String = {
    s"""trait $name$generateGenerics$parentClass$withClasses"""
  }

  def generateProperties: String = properties match {
    case Nil => ""
    // For a non-empty list, each property goes on its own two-space-indented line, with a newline
    // before the first and after the last.
    case list =>
      list.map { property =>
        property.declaration(true)
      }.mkString("\n  ", "\n  ", "\n")

  }

  override def value: Option[String] = (methods, properties) match {
    case (Nil, Nil) => None
    case _ => Some(
      s"""{
         |$generateProperties$generateMethods
         |}""".stripMargin

    )
  }
}
