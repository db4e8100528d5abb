/*
 * Generates a RegistrationService class in the service layer's package and a Scala file whose
 * project, name and package come from that class.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.{Project, ScalaFile, SimpleClass}

case class RegistrationService(serviceLayer: ServiceLayer) extends SimpleClass("RegistrationService", Some(serviceLayer.packagee))

case class RegistrationServiceFile(registrationService: RegistrationService) extends ScalaFile {
  val project: Project = registrationService.serviceLayer.project
  val name: String = registrationService.name
  val packagee: String = registrationService.packagee.get
}
