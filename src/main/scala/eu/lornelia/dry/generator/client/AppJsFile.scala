/*
 * Produces the Angular bootstrap script for the generated client. It declares a module named after
 * webClient.name with the listed Angular and UI add-ons, adds a constant that turns on API mocks,
 * and sets ui-router states for the welcome page and the controls sandbox, sending any unknown URL
 * to /welcome.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator._

case class AppJsFile(webClient: WebClient) extends ProjectFile {
	/**
	 * Builds the path itself from webClient.path, so the file lands at src/main/webapp/app/app.js.
	 */
	override def path = webClient.path + "app/app.js"

	override def content =
		// In this s-interpolated string $$ yields a literal $, so $stateProvider and the others
		// reach the JavaScript intact; only webClient.name is substituted.
		s"""(function () {
       |    'use strict';
       |
       |    var ${webClient.name} = angular.module('${webClient.name}', [
       |        'ngAnimate',
       |        'ngCookies',
       |        'ngResource',
       |        'ngRoute',
       |        'ngSanitize',
       |        'ngMessages',
       |        'pascalprecht.translate',
       |        'ui.router',
       |        'ui.bootstrap'
       |    ]).constant('clientConfigurationValuesService', {
       |        useApiMocks: true
       |    });
       |
       |    ${webClient.name}.config(function ($$stateProvider, $$urlRouterProvider) {
       |
       |        $$urlRouterProvider.otherwise('/welcome');
       |        $$stateProvider
       |            .state('testApp', {
       |                url: '/welcome',
       |                templateUrl: 'pages/welcome.html',
       |                controller: 'WelcomeController'
       |            })
       |            .state('sandbox', {
       |                url: '/sandbox',
       |                templateUrl: 'pages/controlsSandBox.html',
       |                controller: 'ControlsSandBoxController'
       |            });
       |    })
       |        .run(function ($$rootScope, $$location) {
       |        });
       |})();""".stripMargin
}
