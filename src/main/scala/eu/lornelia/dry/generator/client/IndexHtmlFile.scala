/*
 * Builds the entry HTML page of the generated client from webClient: its name becomes the ng-app
 * module, and each of its uiComponents adds one widget script tag. The Gruntfile's useminPrepare
 * and usemin read the build:js comment blocks to join the scripts into components/oldieshim.js,
 * vendor.js and components.js. wiredep rewrites the script tags inside the bower:js block.
 */
package eu.lornelia.dry.generator.client

/**
 * Equality follows webClient, which supplies both interpolated values.
 */
case class IndexHtmlFile(webClient: WebClient) extends WebClientFile {
	/**
	 * Sits under app, the folder that appConfig.app in the Gruntfile defaults to, so wiredep and
	 * useminPrepare find it at <%= appConfig.app %>/index.html.
	 */
	override def urlPath = "app/index.html"

	override def content =
		// The s interpolator runs before stripMargin. Joined widget lines begin with <script, not
		// a margin bar, so stripMargin leaves them alone. For components named a and b, the output
		// has widgets/a.js and then widgets/b.js on separate lines. An empty uiComponents leaves
		// one blank line under the Widgets comment. The ng-app value must equal the module name
		// the generated spec loads, and both come from webClient.name.
		s"""<!doctype html>
       |<!--[if lt IE 7]>
       |<html class="no-js lt-ie9 lt-ie8 lt-ie7"> <![endif]-->
       |<!--[if IE 7]>
       |<html class="no-js lt-ie9 lt-ie8"> <![endif]-->
       |<!--[if IE 8]>
       |<html class="no-js lt-ie9"> <![endif]-->
       |<!--[if gt IE 8]><!-->
       |<html class="no-js"> <!--<![endif]-->
       |<head>
       |    <link rel="stylesheet" href="//maxcdn.bootstrapcdn.com/bootstrap/3.2.0/css/bootstrap.min.css">
       |    <link rel="stylesheet" type="text/less" href="styles/main.less">
       |    <meta http-equiv="content-type" content="text/html;charset=utf-8"/>
       |</head>
       |<body ng-app="${webClient.name}">
       |<!--[if lt IE 7]>
       |<p class="browsehappy">You are using an <strong>outdated</strong> browser. Please <a href="http://browsehappy.com/">upgrade
       |    your browser</a> to improve your experience.</p>
       |<![endif]-->
       |
       |<div class="container">
       |    <div class="header">
       |        <ul class="nav nav-pills pull-right">
       |            <li><a ng-href="#">Welcome</a></li>
       |            <li><a ng-href="#/about">About</a></li>
       |            <li><a ng-href="#/sandbox">Sandbox</a></li>
       |        </ul>
       |        <h3 class="text-muted">DRY_app Template</h3>
       |    </div>
       |    <div ng-view=""></div>
       |    <ui-view></ui-view>
       |
       |    <div class="footer">
       |        <p><span class="glyphicon glyphicon-heart"></span> from the generator team!!!</p>
       |    </div>
       |</div>
       |
       |<!-- build:js components/oldieshim.js -->
       |<!--[if lt IE 9]>
       |<script src="bower_components/es5-shim/es5-shim.js"></script>
       |<script src="bower_components/json3/lib/json3.min.js"></script>
       |<![endif]-->
       |<!-- endbuild -->
       |
       |<!-- build:js components/vendor.js -->
       |<!-- bower:js -->
       |<script src="bower_components/angular/angular.js"></script>
       |<script src="bower_components/angular-messages/angular-messages.js"></script>
       |<script src="bower_components/angular-resource/angular-resource.js"></script>
       |<script src="bower_components/angular-cookies/angular-cookies.js"></script>
       |<script src="bower_components/angular-sanitize/angular-sanitize.js"></script>
       |<script src="bower_components/angular-route/angular-route.js"></script>
       |<script src="bower_components/angular-animate/angular-animate.js"></script>
       |<script src="bower_components/angular-ui-router/release/angular-ui-router.js"></script>
       |<script src="bower_components/angular-translate/angular-translate.js"></script>
       |<script src="bower_components/angular-bootstrap/ui-bootstrap-tpls.js"></script>
       |<script src="bower_components/angular-material/angular-material.js"></script>
       |<!-- endbower -->
       |<!-- endbuild -->
       |
       |<!--build:js({.tmp,app}) components/components.js -->
       |<script src="app.js"></script>
       |<script src="utils/translations.js"></script>
       |
       |<!-- Services -->
       |<script src="services/apiErrorHandlerService.js"></script>
       |<script src="services/apiService.js"></script>
       |<script src="services/apiMockService.js"></script>
       |<script src="services/apiProvider.js"></script>
       |
       |<!-- Widgets -->
       |${webClient.uiComponents.map(uiComponent => s"""<script src="widgets/${uiComponent.name}.js"></script>""").mkString("\n")}
       |
       |<!-- Pages-->
       |<script src="pages/welcomeController.js"></script>
       |<script src="pages/controlsSandBoxController.js"></script>
       |
       |<!-- endbuild -->
       |</body>
       |</html>""".stripMargin
}
