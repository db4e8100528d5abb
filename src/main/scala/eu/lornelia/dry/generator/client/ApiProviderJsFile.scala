/*
 * Generates an Angular provider script registering 'api', which resolves to either apiService or
 * apiMockService. A config block copies clientConfigurationValuesService.useApiMocks onto the
 * provider's isMocked flag, and $get reads that flag.
 */
package eu.lornelia.dry.generator.client

case class ApiProviderJsFile(webClient: WebClient) extends WebClientFile {

  override def urlPath = "app/services/apiProvider.js"

  override def content: String = {
    // The config block runs before 'api' is first instantiated, so the mock flag is set by the
    // time $get chooses which service to return.
    s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').provider('api', function () { // you will use just 'api' as a name when injecting the provider into other modules (controllers etc.)
       |        this.isMocked = false;
       |
       |        this.$$get = ['apiService', 'apiMockService', function (apiService, apiMockService) {
       |            if (this.isMocked) {
       |                return apiMockService;
       |            } else {
       |                return apiService;
       |            }
       |        }];
       |
       |    }).config(function (clientConfigurationValuesService, apiProvider) { //be careful to inject provider into config function by stamping provider name with 'Provider' (api + Provider)
       |        apiProvider.isMocked = clientConfigurationValuesService.useApiMocks;
       |    });
       |})();""".stripMargin
  }
}
