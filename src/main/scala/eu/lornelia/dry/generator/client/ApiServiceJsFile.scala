/*
 * Generates an Angular service script that exposes one method per REST endpoint of the project.
 * Each method either calls the server through $http or, when mock is true, returns placeholder
 * data. content wraps the result of generateServiceAPI for each rest in a single service
 * registration. generateServiceAPI builds one endpoint's parameter list, documentation, request
 * options and body, and propertyDoc recursively renders request and response types into that
 * documentation.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator.api.DTO
import eu.lornelia.dry.generator.rest.Rest
import eu.lornelia.dry.generator.{LIST, OPTION, Project, TRY, Type}

case class ApiServiceJsFile(webClient: WebClient, mock: Boolean = false) extends WebClientFile {

  val project: Project = webClient.project

  /**
   * The same generator yields both apiService.js and apiMockService.js, the two services the 'api'
   * provider selects between.
   */
  val name: String = if(mock) "apiMockService" else "apiService"

  /**
   * Only the mock service injects $timeout; the leading space and trailing comma keep the
   * injection array and function arguments well-formed whether or not it is inserted.
   */
  val timeout = if(mock) " '$timeout'," else ""
  val timeoutFunction = if(mock) " $timeout," else ""

  override def urlPath = s"app/services/$name.js"

  override def content: String = {
    val restAPIs = webClient.project.rest.get.rests

    s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').service('$name', ['$$http', '$$log',$timeout 'apiErrorHandlerService', function ($$http, $$log,$timeoutFunction apiErrorHandlerService) {
       |
       |        ${restAPIs.map(rest => generateServiceAPI(rest)).mkString("\n\n        ")}
       |
       |    }]);
       |})();""".stripMargin
  }

  /**
   * The generated arguments come in this order: query properties, then model when a requestDto
   * exists, then both callbacks. For example, query q with a request DTO gives (q, model,
   * successCallback, errorCallback).
   */
  private def generateServiceAPI(rest: Rest): String = {
    val methodName = rest.method.name

    // successCallback and errorCallback are always expected, and sometimes model
    val functionPropertiesNames = rest.queryProperties.map(_.name) ::: rest.requestDto.toList.map(r => "model") ::: List("successCallback", "errorCallback")

    // Used only in the documentation: two query properties a and b yield url?a:T&b:U, with each
    // type rendered by generate.
    val apiURL = s"${rest.url}${if (rest.queryProperties.isEmpty) "" else rest.queryProperties.map(q => s"${q.name}:${q.typee.generate}").mkString("?", "&", "")}"

    val documentation =
      s""" ${methodName.capitalize}${if(rest.securityProperty.isDefined) " (secured)" else ""}
         |         *
         |         * Api URL: /api/$apiURL${rest.requestDto.fold("")(requestDto => propertyDoc("Request", Type(requestDto)))}
         |         *${propertyDoc("Response", rest.method.typee)}
         |         """.stripMargin

    // Each query property is sent as a same-named $http param taken from the matching function
    // argument; the leading comma follows the url option.
    val parameters = if (rest.queryProperties == Nil) "" else
      s""",
           |                params: {
           |                    ${rest.queryProperties.map(parameter => s"${parameter.name}: ${parameter.name}").mkString(",\n                    ")}
           |                }""".stripMargin
    val data = if(rest.bodyDto.isDefined)
      s""",
         |                data: {
         |                  ${rest.bodyDto.get.properties.map(property => s"${property.name}: model.${property.name}").mkString(",\n                  ")}
         |                }""".stripMargin else ""

    // Turns each :name placeholder into a string concatenation inside the quoted URL, e.g.
    // users/:id becomes users/' + model.id + ', so the output is '/api/users/' + model.id + ''.
    val variableUrl = rest.urlParameters.map(_.name).fold(rest.url)((url, propertyName) => url.replace(s":$propertyName", s"' + model.${propertyName} + '"))

    // Real calls hand failures to apiErrorHandlerService together with errorCallback instead of
    // calling errorCallback directly.
    val body = if (mock) {
      s"""            successCallback({
         |                //TODO fill up mocked data values
         |            });""".stripMargin
    } else {
      s"""            $$http({
         |                method: '${rest.restType.name}',
         |                url: '/api/$variableUrl'$parameters$data
         |            }).success(function (data) {
         |                successCallback(data);
         |            }).error(function (data, header, status, config) {
         |                apiErrorHandlerService(data, header, status, config, errorCallback);
         |            });""".stripMargin
    }

    s"""/**$documentation*/
       |        this.$methodName = function (${functionPropertiesNames.mkString(", ")}) {
       |$body
       |        };""".stripMargin
  }

  /**
   * The indent in space grows by four spaces per nesting level. Lists and options of DTOs recurse
   * into the wrapped type as "items", while TRY is unwrapped with the indent reset. A DTO prints
   * its type and then each property inside braces; any other type is a single inline fragment.
   */
  private def propertyDoc(name: String, propertyType: Type, space: String = ""): String = {
    propertyType.declaration match {
      case LIST if propertyType.firstBaseType.declaration.isInstanceOf[DTO] =>
        s"""
         |         *$space"$name": List {${propertyDoc("items", propertyType.wrappedType, space + "    ")}
         |         *$space}""".stripMargin
      case OPTION if propertyType.firstBaseType.declaration.isInstanceOf[DTO] =>
        s"""
         |         *$space"$name": Optional {${propertyDoc("items", propertyType.wrappedType, space + "    ")}
         |         *$space}""".stripMargin
      case TRY =>
        propertyDoc(name, propertyType.wrappedType, "")
      case dto: DTO =>
        s"""
         |         *$space"$name": ${propertyType.generate}""".stripMargin +
          dto.properties.map(property => propertyDoc(property.name, property.typee, space + "    ")).mkString(s" {\n         *    $space", s",\n         *    $space", s"\n         *$space}")
      case _ =>
        s""""$name": ${propertyType.generate}"""
    }
  }
}
