/*
 * Wraps an ApiConfiguration as a Scala source file that shares its project, name and package.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator.ScalaFile

case class ApiConfigurationFile(apiConfiguration: ApiConfiguration) extends ScalaFile {
  override val project = apiConfiguration.apiLayer.project
  override val name = apiConfiguration.name
  /**
   * This get cannot fail, since ApiConfiguration always passes Some as its package.
   */
  override val packagee = apiConfiguration.packagee.get
  importt(s"${project.service.packagee}._")

  declaration(apiConfiguration)
}
