/*
 * Defines an Enum trait with a text-typed name method declared without forced parentheses, and an
 * Enums file that declares that trait before each project enumeration.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator._

object Enum extends SimpleTrait(name = "Enum", packagee = None) {
  method(new SimpleMethod(name = "name", typee = TEXT.typee()).dontForceParentheses)
}

case class EnumerationFile(project: Project) extends ScalaFile {
  override def name: String = "Enums"
  override def packagee: String = s"${project.packagee}.persistence"

  declaration(Enum)
  project.enumerations.foreach(declaration)
}
