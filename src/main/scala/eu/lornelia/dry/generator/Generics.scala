/*
 * Collects generic parameter declarations in insertion order through the chainable generic call,
 * renders them as a bracketed comma-separated list, and gathers their distinct dependencies.
 */
package eu.lornelia.dry.generator

import scala.collection.mutable.ListBuffer

trait Generics {
  private val _generics: ListBuffer[GenericTypeDeclaration] = new ListBuffer[GenericTypeDeclaration]

  def generics: List[GenericTypeDeclaration] = _generics.toList

  def generic(generic: GenericTypeDeclaration): this.type = {
    this._generics += generic
    this
  }

  def generateGenerics: String =
    generics match {
      // With no generics this returns an empty string, so no empty brackets are emitted.
      case Nil => ""
      case list => generics.map(_.generate).mkString("[", ", ", "]")
    }

  def genericDependencies: List[TypeDeclaration] = generics.map(_.dependsOn).flatten.distinct
}
