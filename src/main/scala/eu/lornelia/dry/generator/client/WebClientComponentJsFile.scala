/*
 * Base for widget scripts: places them at /app/widgets/<name>.js and works out which API method
 * parameters a script passes.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator.Property
import eu.lornelia.dry.generator.api._
import eu.lornelia.dry.generator.rest.Rest

trait WebClientComponentJsFile extends WebClientFile {

	def component: UIComponent

	def urlPath = s"/app/widgets/${ component.name }.js"

	// GET and DELETE take plain parameters, so DTO arguments are expanded into their properties
	def functionProperties(rest: Rest): List[Property] = {
		val methodProperties = directProperties(rest.method)

		// For example, a GET whose one parameter is a DTO with id and name yields id and name,
		// while POST and PUT keep the DTO whole.
		rest.restType match {
			case _: GET | DELETE =>
				methodProperties.flatMap {
					property =>
						property.typee.declaration match {
							case dto: DTO => dto.properties
							case _        => property :: Nil
						}
				}
			case POST | PUT      => methodProperties
		}
	}

	/**
	 * Drops implicit properties and the authentication code property.
	 */
	def directProperties(api: ApiMethod) =
		api.properties.filterNot(p => p.isImplicit).filterNot(p => p.name == Property.AUTHENTICATION_CODE)
}
