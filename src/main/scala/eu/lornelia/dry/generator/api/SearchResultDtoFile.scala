/*
 * Writes SearchResultDto and its companion object into one Scala file named after it, in the API
 * layer's package.
 */
package eu.lornelia.dry.generator.api

import eu.lornelia.dry.generator.{Project, ScalaFile}

case class SearchResultDtoFile(apiLayer: ApiLayer) extends ScalaFile {
  val project: Project = apiLayer.project
  val name: String = SearchResultDto.name
  val packagee: String = apiLayer.packagee

  declaration(SearchResultDto)
  declaration(SearchResultDto.companion())
}
