/*
 * Declares a generic case class holding a list of T results plus a total count.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator.{GenericTypeDeclaration, SimpleClass, Type}

object SearchResultDto extends SimpleClass("SearchResultDto", None) {

  val T = GenericTypeDeclaration("T")

  caseClass
  generic(T)

  property("results", Type(T)).multiple
  int("totalCount")
}
