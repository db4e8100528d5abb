/*
 * Models an enumeration whose values are kept in registration order and emits Scala source: the
 * base class text, then a companion object with one uppercased constant per value, a values list
 * and a withName lookup.
 */
package eu.lornelia.dry.generator

import eu.lornelia.dry.generator.persistence.Enum

import scala.collection.mutable.ListBuffer

case class EnumerationTypeDeclaration(name: String, packagee: Option[String]) extends Class {
  val _values: ListBuffer[EnumerationValue] = new ListBuffer[EnumerationValue]()

  def values: List[EnumerationValue] = _values.toList

  def value(name: String): EnumerationValue = {
    val enumerationValue: EnumerationValue = EnumerationValue(this, name)
    _values += enumerationValue
    enumerationValue
  }

  def values(names: String*): this.type = {
    names.foreach(value(_))
    this
  }

  override def generate: String = {

    s"""${super.generate}
       |
       |object $name {
       |  ${values.map(value => s"""val ${value.name.toUpperCase} = $name("${value.name.toUpperCase}")""").mkString("\n  ")}
       |  val values: List[$name] = ${values.map(value => s"${value.name.toUpperCase}").mkString(" :: ")} :: Nil
       |
       |  def withName(name:String):$name = values.find(_.name == name).get
       |}""".stripMargin
  }

  /**
   * Throws on an enum with no registered values, since head of an empty list fails.
   */
  override def defaultValue: Some[EnumerationValue] = Some(values.head)

  caseClass

  property("name", Type(TEXT))

  parent(Type(Enum))
}
