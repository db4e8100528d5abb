/*
 * Models a small exception hierarchy for the code generator: an ErrorException trait under
 * Throwable with a text code member, and four case classes that each carry a text code and extend
 * that trait; ExceptionsFile gathers them into one Scala file.
 */
package eu.lornelia.dry.generator.util

import eu.lornelia.dry.generator.{ScalaFile, SimpleClass, SimpleMethod, SimpleTrait, TEXT}

object Throwable extends SimpleClass("Throwable", None)

object ErrorException extends SimpleTrait("ErrorException", None) {
  parent(Throwable)
  // The member is declared without forced parentheses, matching the plain code field that each
  // case class below supplies.
  method(new SimpleMethod("code", TEXT.typee()).dontForceParentheses)
}

object UnauthorizedException extends SimpleClass("UnauthorizedException", None) {
  // All four exception models share this same shape and differ only in name.
  caseClass
  text("code")
  parent(ErrorException)
}

object BadRequestException extends SimpleClass("BadRequestException", None) {
  caseClass
  text("code")
  parent(ErrorException)
}

object DataConstraintException extends SimpleClass("DataConstraintException", None) {
  caseClass
  text("code")
  parent(ErrorException)
}

object InternalException extends SimpleClass("InternalException", None) {
  caseClass
  text("code")
  parent(ErrorException)
}

/**
 * The project and package come from the given util layer, so the file lands wherever that layer
 * lives.
 */
case class ExceptionsFile(utilLayer: UtilLayer) extends ScalaFile {

  val project = utilLayer.project
  val name = "Exceptions"
  val packagee = utilLayer.packagee

  declaration(ErrorException)
  declaration(UnauthorizedException)
  declaration(BadRequestException)
  declaration(DataConstraintException)
  declaration(InternalException)
}
