/*
 * Collects methods in the order they are added and drops duplicates under Method.equals when they
 * are read, then renders them indented and gathers their dependencies.
 */
package eu.lornelia.dry.generator

import scala.collection.mutable.ListBuffer

trait Methods {

  private val _methods: ListBuffer[Method] = ListBuffer()
  /**
   * distinct keeps the first of any methods that are equal under Method.equals.
   */
  def methods: List[Method] = _methods.toList.distinct

  def method(newMethod: Method): this.type = {
    _methods += newMethod
    this
  }

  def generateMethods: String = {
    if (methods.nonEmpty) {
      methods.map(_.generate).mkString("\n  ", "\n\n  ", "\n")
    } else {
      ""
    }
  }

  def methodsDependencies: List[TypeDeclaration] = {
    methods.map(_.dependsOn).flatten.distinct
  }
}
