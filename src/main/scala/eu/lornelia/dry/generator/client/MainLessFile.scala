/*
 * Writes an empty stylesheet at app/styles/main.less under the web client.
 */
package eu.lornelia.dry.generator.client

case class MainLessFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "app/styles/main.less"

	override def content = ""
}
