/*
 * Writes bower.json with its package name taken from webClient.name. It lists the Angular 1.3
 * libraries plus ui-router, translate, bootstrap and material as runtime packages, and the test
 * tooling as dev packages.
 */
package eu.lornelia.dry.generator.client

case class BowerJsonFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "bower.json"

	override def content =
		// The resolutions block settles conflicts for angular and angular-animate at ~1.3.1, and
		// the tilde ranges allow only patch updates.
		s"""{
       |  "name": "${webClient.name}",
       |  "version": "0.0.0",
       |  "dependencies": {
       |    "angular": "~1.3.1",
       |    "json3": "~3.2.6",
       |    "es5-shim": "~4.0.0",
       |    "angular-resource": "~1.3.1",
       |    "angular-cookies": "~1.3.1",
       |    "angular-sanitize": "~1.3.1",
       |    "angular-route": "~1.3.1",
       |    "angular-animate": "~1.3.1",
       |    "angular-ui-router": "~0.2.11",
       |    "angular-translate": "~2.4.2",
       |    "angular-bootstrap": "~0.11.2",
       |    "angular-material": "~0.5.1",
       |    "angular-messages": "~1.3.1"
       |  },
       |  "devDependencies": {
       |    "angular-mocks": "~1.3.1",
       |    "angular-scenario": "~1.3.1",
       |    "karma-jasmine": "~0.1.0",
       |    "less": "1.7.0"
       |  },
       |  "resolutions": {
       |    "angular": "~1.3.1",
       |    "angular-animate": "~1.3.1"
       |  }
       |}""".stripMargin
}
