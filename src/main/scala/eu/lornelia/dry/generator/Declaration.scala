/*
 * A named declaration, rendered by generate, which lists the type declarations it depends on.
 */
package eu.lornelia.dry.generator

trait Declaration {

  def name: String

  def declaration: String

  def value: Option[String]

  /**
   * A value of Some("1") on "val x: Int" gives "val x: Int = 1"; None leaves the declaration bare.
   */
  def generate: String = s"$declaration${value.fold("")(content => s" = $content")}"

  def dependsOn: List[TypeDeclaration]
}
