/*
 * Places each widget's template at /app/widgets/<name>.html.
 */
package eu.lornelia.dry.generator.client

trait WebClientComponentHtmlFile extends WebClientFile {

	def component: UIComponent

	def urlPath = s"/app/widgets/${ component.name }.html"
}
