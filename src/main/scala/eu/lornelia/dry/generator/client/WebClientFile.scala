/*
 * Derives a project file's path from its web client's path.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator.ProjectFile

trait WebClientFile extends ProjectFile {

  def webClient: WebClient

  /**
   * No separator is added, so urlPath must supply any needed slash.
   */
  override def path = s"${webClient.path}$urlPath"

  def urlPath: String

}
