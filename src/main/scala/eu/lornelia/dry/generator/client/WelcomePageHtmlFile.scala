package eu.lornelia.dry.generator.client

/**
 * webClient takes part only in case-class equality; content never reads it.
 */
case class WelcomePageHtmlFile(webClient: WebClient) extends WebClientFile {
	override def urlPath = "app/pages/welcome.html"

	/**
	 * This is a plain string, so {{ }} and the translate filter pass through unchanged. WELCOME is
	 * defined in translations.js. user-sign-in is a component directive, and on-sign-in-success
	 * names signInSuccess in WelcomeController.
	 */
	override def content =
		"""<div class="jumbotron">
      |    <h1>{{'WELCOME' | translate}}</h1>
      |
      |    <p class="lead">
      |        <img src="images/angularjs.png" alt="I'm an Angular DRY app!"><br>
      |        Always a pleasure generating your Angular DRY apps
      |    </p>
      |
      |    <p><a class="btn btn-lg btn-success" ng-href="#">Awesome<span class="glyphicon glyphicon-ok"></span></a></p>
      |</div>
      |
      |<div class="row">
      |    <div class="col-md-4">
      |        <user-sign-in on-sign-in-success="signInSuccess" on-sign-in-error="signInError"></user-sign-in>
      |    </div>
      |    <div class="col-md-8">
      |        <h4>HTML5/AngularJS DRY Application</h4>
      |
      |        <p>
      |            This is a professional front-end template for building fast, robust, and adaptable web apps.
      |        </p>
      |
      |        <h4>Angular</h4>
      |
      |        <p>
      |            AngularJS is a toolset for building the framework most suited to your application development.
      |        </p>
      |
      |        <h4>Karma</h4>
      |
      |        <p>Spectacular Test Runner for JavaScript.</p>
      |    </div>
      |</div>""".stripMargin
}
