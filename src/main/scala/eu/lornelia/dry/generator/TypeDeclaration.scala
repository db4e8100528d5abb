/*
 * Mixes declaration, method, property, generic and parent support into a type that renders its
 * declaration with an optional braced method body and builds checked Type references.
 */
package eu.lornelia.dry.generator

trait TypeDeclaration extends Declaration with Methods with Properties with Generics with Parrents {

  def packagee: Option[String]

  def importt: Option[String] = packagee.map(pkg => s"$pkg.$name")

  def isNullable: Boolean = true

  def isSizable: Boolean = false

  def isComparable: Boolean = false

  def defaultValue: Option[Value] = None

  /**
   * With no methods, value is None, so only the declaration is emitted, without a trailing space.
   */
  override def generate: String = s"$declaration${value.fold("")(content => s" $content")}"

  override def value: Option[String] =
    methods match {
      case Nil => None
      case list =>
        Some(
          s"""{
             |$generateMethods
             |}""".stripMargin
        )
    }

  def typee(genericTypes: List[Type]): Type = {
    // Throws IllegalArgumentException unless exactly one type argument is given per declared
    // generic, e.g. one argument for a declaration with two generics fails.
    require(genericTypes.length == generics.size, s"Expected size of generic paramters is ${generics.size}")
    Type(this, genericTypes)
  }

  def typee(genericTypes: Type*): Type = typee(genericTypes.toList)

  /**
   * The form without a parameter list, for a declaration that has no generics.
   */
  def typee: Type = typee(List[Type]())

  /**
   * The argument comes from declaration.typee(), so that declaration must have no generics or the
   * inner require fails.
   */
  def typee(declaration: TypeDeclaration): Type = typee(declaration.typee())

  def dependsOn: List[TypeDeclaration] = genericDependencies ::: propertiesDependencies ::: parentsDependencies ::: methodsDependencies
}
