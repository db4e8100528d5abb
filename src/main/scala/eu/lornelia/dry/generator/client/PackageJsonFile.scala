/*
 * Writes the npm package.json. It pulls in Grunt with its plugins and Karma with its Jasmine and
 * PhantomJS launcher plugins as dev-only packages, requires node 0.10 or later, and maps npm test
 * to grunt test.
 */
package eu.lornelia.dry.generator.client

case class PackageJsonFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "package.json"

	/**
	 * The package name is the fixed literal testApp, not webClient.name as in bower.json. The
	 * karma-jasmine and karma-phantomjs-launcher entries must stay in step with the plugins listed
	 * in test/karma.conf.js.
	 */
	override def content =
		"""{
      |  "name": "testApp",
      |  "version": "0.0.0",
      |  "dependencies": {},
      |  "devDependencies": {
      |    "grunt": "^0.4.5",
      |    "grunt-autoprefixer": "^0.7.3",
      |    "grunt-concurrent": "^0.5.0",
      |    "grunt-contrib-clean": "^0.5.0",
      |    "grunt-contrib-concat": "^0.4.0",
      |    "grunt-contrib-connect": "^0.7.1",
      |    "grunt-contrib-copy": "^0.5.0",
      |    "grunt-contrib-cssmin": "^0.9.0",
      |    "grunt-contrib-htmlmin": "^0.3.0",
      |    "grunt-contrib-imagemin": "^0.8.1",
      |    "grunt-contrib-jshint": "^0.10.0",
      |    "grunt-contrib-uglify": "^0.4.0",
      |    "grunt-contrib-watch": "^0.6.1",
      |    "grunt-filerev": "^0.2.1",
      |    "grunt-google-cdn": "^0.4.0",
      |    "grunt-karma": "^0.9.0",
      |    "grunt-newer": "^0.7.0",
      |    "grunt-ng-annotate": "^0.3.0",
      |    "grunt-svgmin": "^0.4.0",
      |    "grunt-usemin": "^2.1.1",
      |    "grunt-wiredep": "^1.7.0",
      |    "jshint-stylish": "^0.2.0",
      |    "karma": "^0.12.24",
      |    "karma-jasmine": "^0.1.5",
      |    "karma-phantomjs-launcher": "^0.1.4",
      |    "load-grunt-tasks": "^0.4.0",
      |    "time-grunt": "^0.3.1"
      |  },
      |  "engines": {
      |    "node": ">=0.10.0"
      |  },
      |  "scripts": {
      |    "test": "grunt test"
      |  }
      |}""".stripMargin
}
