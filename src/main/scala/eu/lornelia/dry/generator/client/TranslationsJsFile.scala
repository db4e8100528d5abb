/*
 * Writes an Angular config block that registers English translations and makes English the
 * preferred language.
 */
package eu.lornelia.dry.generator.client

case class TranslationsJsFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "app/utils/translations.js"

	override def content =
		// Each component's translatable map is flattened into pairs and rendered as KEY: 'value',
		// joined by a comma, a newline and twelve spaces. For example, pairs (A, x) and (B, y)
		// give A: 'x' and B: 'y' under WELCOME.
		s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').config(function ($$translateProvider) {
       |        $$translateProvider.translations('en', {
       |            WELCOME: 'Welcome to DRY Generator',
       |            ${webClient.uiComponents.map(_.translatable).flatten.map { translation => s"""${translation._1}: '${translation._2}'""" }.mkString(",\n            ")}
       |        });
       |        $$translateProvider.preferredLanguage('en');
       |    });
       |})();""".stripMargin
}
