/*
 * Describes a generated Scala source named "Errors" that lives in the service layer's package and
 * imports everything from the util layer's package. Its body declares each error model in turn.
 * Each error model is an object whose type is one of the util layer's exception types, and it is
 * built with its name as a single text argument.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.util.{BadRequestException, DataConstraintException, InternalException, UnauthorizedException, UtilLayer}
import eu.lornelia.dry.generator.{Object, Project, ScalaFile, TEXT, Type}

case class ErrorsFile(serviceLayer: ServiceLayer,
                      utilLayer: UtilLayer,
                      credentialsAreInvalidError: Option[Error],
                      insufficientRightsError: Option[Error]) extends ScalaFile {
  val project: Project = serviceLayer.project
  val name: String = "Errors"
  val packagee: String = serviceLayer.packagee

  importt(s"${utilLayer.packagee}._")

  /**
   * Optional credential and rights errors come first, when present, followed by the service
   * layer's own errors. Flatten drops any None, so a missing optional error produces no
   * declaration.
   */
  val errorModels: List[Error] = List(credentialsAreInvalidError, insufficientRightsError).flatten ::: serviceLayer.errors

  errorModels foreach { errorModel =>
    // Declarations follow the order of errorModels.
    declaration(errorModel)
  }
}

trait Error extends Object

object ErrorType extends Enumeration {
  type ErrorType = Value
  val UNAUTHORIZED, DATA_CONSTRAINT, BAD_REQUEST, INTERNAL_ERROR = Value
}

case class UnauthorizedError(name: String) extends Error {
  override def packagee: Option[String] = None
  override var typee: Type = UnauthorizedException.typee()

  // The error's name becomes the one constructor argument, wrapped as TEXT.
  parameter(TEXT(name))
}

case class DataConstraintError(name: String) extends Error {
  override def packagee: Option[String] = None
  override var typee: Type = DataConstraintException.typee()

  parameter(TEXT(name))
}

case class BadrequestError(name: String) extends Error {
  override def packagee: Option[String] = None
  override var typee: Type = BadRequestException.typee()

  parameter(TEXT(name))
}

case class InternalError(name: String) extends Error {
  override def packagee: Option[String] = None
  override var typee: Type = InternalException.typee()

  parameter(TEXT(name))
}
