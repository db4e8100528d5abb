/*
 * Holds the user persistence model and three error values for invalid credentials, insufficient
 * rights and an already existing user.
 */
package eu.lornelia.dry.generator

import eu.lornelia.dry.generator.persistence.PersistenceModel
import eu.lornelia.dry.generator.service.{DataConstraintError, UnauthorizedError}

case class Security(userModel: PersistenceModel) {

  val credentialsAreInvalidError = UnauthorizedError("CREDENTIALS_ARE_INVALID")
  val insufficientRightsError    = UnauthorizedError("INSUFFICIENT_RIGHTS")
  val userAlreadyExist           = DataConstraintError("USER_ALREADY_EXIST")
}
