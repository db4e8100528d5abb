/*
 * Writes the welcome controller, registered as WelcomeController on the app module to match the
 * controller app.js gives the welcome state. It puts a sample list and two sign-in handlers, which
 * only show alerts, on the scope.
 */
package eu.lornelia.dry.generator.client

case class WelcomePageJsFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "app/pages/welcomeController.js"

	override def content =
		// $$ emits a literal $ here, and the array form names '$scope' as a string so injection
		// survives minification.
		s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}')
       |        .controller('WelcomeController', ['$$scope', function ($$scope) {
       |            $$scope.awesomeThings = [
       |                'HTML5 Boilerplate',
       |                'AngularJS',
       |                'Karma'
       |            ];
       |
       |            $$scope.signInSuccess = function (data) {
       |                alert('Sign in is a success... route and blabla...')
       |            };
       |
       |            $$scope.signInFailed = function (data) {
       |                alert('Sign in failed... display error message somewhere')
       |            };
       |
       |        }]);
       |})();""".stripMargin
}
