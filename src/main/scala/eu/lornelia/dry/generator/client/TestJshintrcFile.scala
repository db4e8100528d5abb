/*
 * Writes a JSHint config for the test folder that repeats the root rules and adds the Jasmine and
 * angular-mocks globals that specs use.
 */
package eu.lornelia.dry.generator.client

case class TestJshintrcFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "test/.jshintrc"

	/**
	 * Setting each global to false makes JSHint treat it as read-only. Specs may then call
	 * describe, it, inject and the rest without undef errors, but they may not assign to them.
	 */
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
      |    "after": false,
      |    "afterEach": false,
      |    "angular": false,
      |    "before": false,
      |    "beforeEach": false,
      |    "browser": false,
      |    "describe": false,
      |    "expect": false,
      |    "inject": false,
      |    "it": false,
      |    "jasmine": false,
      |    "spyOn": false
      |  }
      |}""".stripMargin
}
