/*
 * Generates a Jasmine spec that loads the client's Angular module by webClient.name. It creates
 * WelcomeController with a fresh child scope and checks that awesomeThings has three items.
 */
package eu.lornelia.dry.generator.client

case class WelcomePageTestJsFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "test/spec/pages/welcomeController.js"

	override def content =
		// Inside the s interpolator, $$ yields one literal $, giving $controller, $rootScope, $new
		// and $scope; a lone $ would splice a Scala name.
		s"""describe('Controller: WelcomeController', function () {
       |
       |    // load the controller's module
       |    beforeEach(module('${webClient.name}'));
       |
       |    var WelcomeController,
       |        scope;
       |
       |    // Initialize the controller and a mock scope
       |    beforeEach(inject(function ($$controller, $$rootScope) {
       |        scope = $$rootScope.$$new();
       |        WelcomeController = $$controller('WelcomeController', {
       |            $$scope: scope
       |        });
       |    }));
       |
       |    it('should attach a list of awesomeThings to the scope', function () {
       |        expect(scope.awesomeThings.length).toBe(3);
       |    });
       |});""".stripMargin
}
