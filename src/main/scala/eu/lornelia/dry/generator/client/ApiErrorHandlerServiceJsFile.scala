/*
 * Generates a fixed Angular factory script named apiErrorHandlerService that forwards only the
 * response data of a failed call to the caller's error callback.
 */
package eu.lornelia.dry.generator.client

case class ApiErrorHandlerServiceJsFile(webClient: WebClient) extends WebClientFile {

  override def urlPath = "app/services/apiErrorHandlerService.js"

  override def content: String = {
    // The doubled dollar escapes the s-interpolator so the output contains the literal $log.
    s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').factory('apiErrorHandlerService', ['$$log', function ($$log) {
       |
       |        function apiErrorCallback(data, header, status, config, errorCallback) {
       |            errorCallback(data);
       |        }
       |
       |        return apiErrorCallback;
       |    }]);
       |})();""".stripMargin
  }
}
