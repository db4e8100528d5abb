/*
 * Builds source text for an object declaration from a name, a type, constructor parameters,
 * properties and methods. The declaration adds an extends clause, built from typee with the
 * collected parameters, unless the type is UNIT, and then appends typee's with-clauses.
 * Dependencies merge those of the type, properties and methods without duplicates.
 */
package eu.lornelia.dry.generator

import scala.collection.mutable.ListBuffer

trait Object extends Declaration
        with Methods
        with Properties
        with HaveType {

    def packagee: Option[String]

    private val _parameters = new ListBuffer[Value]()

    def parameters = _parameters.toList

    def parameter(value: Value): this.type = {
        _parameters += value
        this
    }

    override def generate =
        s"${declaration}${value.fold("")(content => s" $content")}"

    def declaration =
        s"""object $name${parentClass}${typee.withClasses}"""

    def parentClass = typee.declaration match {
        case UNIT => ""
        case other => s""" extends ${typee.newType(false, parameters)}"""
    }

    /**
     * Returns None when both lists are empty, so generate emits no braces; properties come before
     * methods.
     */
    def value: Option[String] = (methods, properties) match {
        case (Nil, Nil) => None
        case (methods, properties) =>

            val lines = (properties.map(property => s"  ${property.generate}") ::: methods.map(_.generate)).mkString("\n")

            Some(
                s"""{
                   |$lines
                   |}""".stripMargin
            )
    }

    def dependsOn = (typee.dependsOn ::: propertiesDependencies ::: methodsDependencies).distinct
}
