/*
 * Splits an API method's explicit, non-authentication inputs into URL path, query and body parts
 * for one HTTP verb and URL template. DTO-typed inputs are flattened into their fields; names
 * after "/:" become path parameters, GET and DELETE send the remainder as query, and leftovers
 * form a body DTO.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator.Property
import eu.lornelia.dry.generator.api.SessionHandling.SessionHandling
import eu.lornelia.dry.generator.api._

case class Rest(method: ApiMethod, url: String, restType: RestType) {

  var sessionHandling: Option[SessionHandling] = None

  def securityProperty: Option[Property] = method.properties.find(property => property.name == Property.AUTHENTICATION_CODE)

  def requestDto: Option[DTO] = method.properties.map(_.typee.declaration).collectFirst { case b: DTO => b }

  private def allProperties = method.properties.filterNot(_.isImplicit).filterNot(_.name == Property.AUTHENTICATION_CODE).map(property => property.typee.declaration match {
    case dto: DTO => dto.properties
    case _ => property :: Nil
  }).flatten

  /**
   * For "/users/:id/items/:itemId" the split gives "/users", "id/items" and "itemId"; dropping the
   * head and cutting each at "/" yields id and itemId.
   */
  private def urlParamNames: List[String] = url.split("/:").toList match {
    case x :: tl => tl map (_.split("/").head)
    case _ => Nil
  }

  def urlParameters: List[Property] = allProperties filter (urlParamNames contains _.name)

  def queryProperties: List[Property] = restType match {
    case GET(_) | DELETE => allProperties diff urlParameters
    case POST | PUT => Nil
  }

  def bodyDto: Option[DTO] = allProperties diff (urlParameters ::: queryProperties) match {
    case Nil => None
    case properties =>
      val requestDto: DTO = DTO(s"${method.name.capitalize}BodyDTO", None)
      properties foreach requestDto.add
      Option(requestDto)
  }
}
