/*
 * Pairs a TypeDeclaration with concrete generic arguments and renders Scala source: generate
 * recurses through the arguments, newType adds an optional "new " and constructor values, and
 * dependsOn gathers the declarations the type refers to.
 */
package eu.lornelia.dry.generator

/**
  * Representation of type with its generics.
  */
case class Type(declaration: TypeDeclaration,
                genericParams: List[Type] = List()) extends Parrents {
  /**
   * Declaration first, then the arguments depth-first, then parentsDependencies; duplicates are
   * kept.
   */
  def dependsOn: List[TypeDeclaration] = {
    declaration :: (genericParams.flatMap(_.dependsOn) ::: parentsDependencies)
  }

  def generate: String = {
    require(declaration.generics.size == genericParams.size, s"It is ${declaration.generics} and not $genericParams")

    val genericsString = {
      if (genericParams.isEmpty) ""
      else {
        // TUPPLE arguments render as (A, B) after its name; all others as Name[A, B].
        if (declaration == TUPPLE) genericParams.map(_.generate).mkString("(", ", ", ")")
        else genericParams.map(_.generate).mkString("[", ", ", "]")
      }
    }

    s"${declaration.name}$genericsString"
  }

  def newType(withNewWord: Boolean = true, parameters: List[Value] = List()): String = {
    // Needs one Value per declared property; with none, no parentheses follow.
    require(declaration.properties.size == parameters.size, s"It is ${declaration.properties} and not $parameters")

    val parametersString =
      if (parameters.isEmpty) ""
      else parameters.map(_.value).mkString("(", ", ", ")")

    val newWord = if (withNewWord) "new " else ""

    s"$newWord$generate$parametersString"
  }

  def wrappedType: Type = genericParams.head

  def isOptional: Boolean = is(OPTION)

  def isList: Boolean = is(LIST)

  def isTry: Boolean = is(TRY)

  def isEnum: Boolean = declaration.isInstanceOf[EnumerationTypeDeclaration]

  def is(typeDeclaration: TypeDeclaration): Boolean = declaration == typeDeclaration

  /**
   * Follows the head argument down, so Name[Other[X]] with a plain X yields X.
   */
  def firstBaseType: Type = {
    if (genericParams.isEmpty) this
    else genericParams.head.firstBaseType
  }
}
