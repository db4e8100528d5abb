/*
 * Renders a type parameter with its bounds. The first parent becomes an upper bound and each later
 * parent is appended with "with", so parents rendering as A and B give T <: A with B.
 */
package eu.lornelia.dry.generator

import Implicits._

case class GenericTypeDeclaration(name: String) extends TypeDeclaration {
  override val packagee: Option[String] = None
  def declaration = {
    val parentClass = parents.headOption match {
      case Some(typee) => s" <: ${typee.generate}"
      case None => ""
    }

    val withClasses = parents match {
      case _ :: tail => tail.map(parent => s" with ${parent.generate}").mkString
      case _ => ""
    }

    s"""$name$parentClass$withClasses"""
  }
  override val value: Option[String] = None
}
