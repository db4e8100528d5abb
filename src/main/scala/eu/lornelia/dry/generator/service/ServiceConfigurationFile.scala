/*
 * Wraps a ServiceConfiguration trait in a Scala source file in its package. It imports the
 * persistence configurations, the Hazelcast classes when an event bus exists, and the project's
 * util package.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator._

case class ServiceConfigurationFile(serviceConfiguration: ServiceConfiguration) extends ScalaFile {
  val project = serviceConfiguration.services.project
  val name = serviceConfiguration.name
  /**
   * Safe only because ServiceConfiguration passes Some(services.packagee) upward.
   */
  val packagee: String = serviceConfiguration.packagee.get

  if (serviceConfiguration.slickPersistence.isDefined) {
    importt(serviceConfiguration.slickPersistence.get.configuration)
  }
  if (serviceConfiguration.cassandraPersistence.isDefined) {
    importt(serviceConfiguration.cassandraPersistence.get.configuration)
  }
  if (serviceConfiguration.services._eventBus.isDefined) {
    importt(HazelCast)
    importt("com.hazelcast.config.Config")
  }

  importt(s"${project.util.packagee}._")

  declaration(serviceConfiguration)
}
