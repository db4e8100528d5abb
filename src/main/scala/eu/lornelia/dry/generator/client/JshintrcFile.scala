/*
 * Writes the root JSHint rules: === only, single quotes, two-space indent and no unused or
 * undefined names, with angular declared as a read-only global.
 */
package eu.lornelia.dry.generator.client

case class JshintrcFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = ".jshintrc"

	override def content =
		"""{
      |  "node": true,
      |  "browser": true,
      |  "esnext": true,
      |  "bitwise": true,
      |  "camelcase": true,
      |  "curly": true,
      |  "eqeqeq": true,
      |  "immed": true,
      |  "indent": 2,
      |  "latedef": true,
      |  "newcap": true,
      |  "noarg": true,
      |  "quotmark": "single",
      |  "regexp": true,
      |  "undef": true,
      |  "unused": true,
      |  "strict": true,
      |  "trailing": true,
      |  "smarttabs": true,
      |  "globals": {
      |    "angular": false
      |  }
      |}""".stripMargin
}
