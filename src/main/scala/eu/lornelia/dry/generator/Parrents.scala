/*
 * Collects parent types in insertion order and renders them as Scala inheritance clauses: the
 * first parent becomes extends, and the rest become with.
 */
package eu.lornelia.dry.generator

import scala.collection.mutable.ListBuffer

trait Parrents {

    private val _parents = new ListBuffer[Type]

    def parents = _parents.toList

    def parent(typee: TypeDeclaration): this.type = {
        parent(Type(typee))
    }

    def parent(typee: Type): this.type = {
        _parents += typee
        this
    }

    def parentClass = parents.headOption match {
        case Some(parent) => s" extends ${parent.generate}"
        case None => ""
    }

    def withClasses = parents match {
        // The head is skipped here because parentClass already renders it.
        case head :: tail => (tail.map(parent => s" with ${parent.generate}")).mkString
        case Nil => ""
    }

    def parentsDependencies = parents.map(typee => typee.dependsOn).flatten.distinct
}
