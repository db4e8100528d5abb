/*
 * Renders a Scala class declaration as source text. Chainable calls set mutable flags that add the
 * abstract and case modifiers to the header. companion builds an object holding one text constant
 * per property, each holding that property's name.
 */
package eu.lornelia.dry.generator

import Implicits._
trait Class extends TypeDeclaration {
  var isCaseClass = false
  def caseClass: this.type = {
    isCaseClass = true
    this
  }

  var isAbstract = false
  def abstractt: this.type = {
    isAbstract = true
    this
  }

  def declaration = {

    def classProperties =
      this.properties match {
        case Nil => ""
        // Case-class parameters pass false to each property's declaration and other classes pass
        // true; the results are joined in parentheses, so a class without properties gets no
        // parameter list at all.
        case properties => properties.map(_.declaration(!isCaseClass)).mkString("(", ", ", ")")
      }

    val casee = if (isCaseClass) "case " else ""
    val abstractt = if (isAbstract) "abstract " else ""

    s"""$abstractt${casee}class $name$generateGenerics$classProperties$parentClass$withClasses"""
  }

  def companion(withUnderscore: Boolean = false) =
    new SimpleObject(name, UNIT.typee(), packagee) {

      // one text constant per property of the class, named after it in upper case
      for (property <- Class.this.properties)
        add(new SimpleProperty(this, property.name.toUpperCase, Type(TEXT)) {
          override def value =
            Some(TEXT(if (withUnderscore) s"_${property.name}" else s"${property.name}").value)
        })
    }
}
