/*
 * Writes the Karma configuration for unit tests. It runs Jasmine in PhantomJS and keeps watching
 * files, rerunning on each change instead of exiting after one pass.
 */
package eu.lornelia.dry.generator.client

case class TestKarmaConfJsFile(webClient: WebClient) extends WebClientFile {
	/**
	 * The file is stored under test/, which is why basePath in the content is '../': every entry
	 * in files then resolves from the web client root.
	 */
	override def urlPath = "test/karma.conf.js"

	/**
	 * The order of the files list matters. angular.js loads first, then angular-mocks and the
	 * module libraries from app/bower_components, the directory set by .bowerrc, then the app
	 * scripts, test mocks and specs, so each script finds the globals it needs. The plugins named
	 * here must be installed from the devDependencies in package.json. The string is not
	 * interpolated, so nothing from webClient reaches it; a Bower library added to the app is
	 * visible to tests only once its script path is listed here.
	 */
	override def content =
		"""module.exports = function (config) {
      |    'use strict';
      |
      |    config.set({
      |        // enable / disable watching file and executing tests whenever any file changes
      |        autoWatch: true,
      |
      |        // base path, that will be used to resolve files and exclude
      |        basePath: '../',
      |
      |        // testing framework to use (jasmine/mocha/qunit/...)
      |        frameworks: ['jasmine'],
      |
      |        // list of files / patterns to load in the browser
      |        files: [
      |            'app/bower_components/angular/angular.js',
      |            'app/bower_components/angular-mocks/angular-mocks.js',
      |            'app/bower_components/angular-animate/angular-animate.js',
      |            'app/bower_components/angular-cookies/angular-cookies.js',
      |            'app/bower_components/angular-resource/angular-resource.js',
      |            'app/bower_components/angular-route/angular-route.js',
      |            'app/bower_components/angular-ui-router/release/angular-ui-router.js',
      |            'app/bower_components/angular-sanitize/angular-sanitize.js',
      |            'app/bower_components/angular-bootstrap/ui-bootstrap.js',
      |            'app/bower_components/angular-translate/angular-translate.js',
      |            'app/*.js',
      |            'app/pages/*.js',
      |            'test/mock/**/*.js',
      |            'test/spec/**/*.js'
      |        ],
      |
      |        // list of files / patterns to exclude
      |        exclude: [],
      |
      |        // web server port
      |        port: 8080,
      |
      |        // Start these browsers, currently available:
      |        // - Chrome
      |        // - ChromeCanary
      |        // - Firefox
      |        // - Opera
      |        // - Safari (only Mac)
      |        // - PhantomJS
      |        // - IE (only Windows)
      |        browsers: [
      |            'PhantomJS'
      |        ],
      |
      |        // Which plugins to enable
      |        plugins: [
      |            'karma-phantomjs-launcher',
      |            'karma-jasmine'
      |        ],
      |
      |        // Continuous Integration mode
      |        // if true, it capture browsers, run tests and exit
      |        singleRun: false,
      |
      |        colors: true,
      |
      |        // level of logging
      |        // possible values: LOG_DISABLE || LOG_ERROR || LOG_WARN || LOG_INFO || LOG_DEBUG
      |        logLevel: config.LOG_INFO,
      |
      |        // Uncomment the following lines if you are using grunt's server to run the tests
      |        // proxies: {
      |        //   '/': 'http://localhost:9000/'
      |        // },
      |        // URL root prevent conflicts with the site root
      |        // urlRoot: '_karma_'
      |    });
      |};""".stripMargin
}
