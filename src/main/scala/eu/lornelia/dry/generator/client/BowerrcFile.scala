/*
 * Tells Bower to install packages into app/bower_components, where the Karma file list reads them.
 */
package eu.lornelia.dry.generator.client

case class BowerrcFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = ".bowerrc"

	override def content =
		"""{
      |  "directory": "app/bower_components"
      |}""".stripMargin
}
