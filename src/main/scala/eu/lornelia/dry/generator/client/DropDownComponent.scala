/*
 * Generates AngularJS drop-down widgets for a web client. Each widget is a pair: an HTML template,
 * and a JavaScript file holding a directive and its controller. A DropDown model derives three
 * names: the widget name, the scope property holding the selection, and the view-model property
 * holding the items. The matching HtmlFile and JsFile classes read those same strings, so template
 * bindings and controller fields line up. Enum drop-downs bake their values and translation keys
 * into the code, API drop-downs load items through an injected api service when the controller
 * starts, and DTO drop-downs receive items from the parent scope.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator.api.DTO
import eu.lornelia.dry.generator.rest.Rest
import eu.lornelia.dry.generator.{EnumerationTypeDeclaration, Property}
import eu.lornelia.dry.util.StringUtil

/**
 * Naming contract shared by a drop-down model and its generated files. selectedProperty is the
 * two-way bound scope attribute carrying the chosen value; itemsProperty is the view-model array
 * the options are built from.
 */
trait DropDown extends UIComponent {
  def selectedProperty: String
  def itemsProperty: String
}

/**
 * Drop-down over a fixed enumeration; customName, when given, replaces the derived widget name.
 */
case class EnumDropDown(enum: EnumerationTypeDeclaration, customName: Option[String] = None) extends DropDown {

  val itemName: String = StringUtil.decapitalize(enum.name)
  override val name = customName getOrElse s"${itemName}DropDown"
  /**
   * Translation key of the empty option, also emitted as the directive's default
   * nullValueLocalizationKey constant.
   */
  val selectOneKey = s"${name.toUpperCase}_SELECT_ONE"

  /**
   * With itemName status this gives selectedStatus, the scope attribute the directive binds
   * two-way.
   */
  override val selectedProperty = s"selected${itemName.capitalize}"
  override val itemsProperty = s"${StringUtil.decapitalize(itemName)}s"
  /**
   * One translation entry per enum value, keyed as the upper-case widget name, an underscore and
   * the upper-case value name, which is exactly the key the template builds for each option. For
   * name statusDropDown and value IN_PROGRESS the entry is STATUSDROPDOWN_IN_PROGRESS -> In
   * progress: lower-cased, first letter capitalized, underscores turned to spaces. The select-one
   * entry is added to the same map.
   */
  override val translatable = enum.values.map(value => s"${name.toUpperCase}_${value.name.toUpperCase}" ->
    value.name.toLowerCase.capitalize.replace('_', ' ')).toMap + (selectOneKey -> "Select one")
}

case class EnumDropDownHtmlFile(webClient: WebClient, component: EnumDropDown) extends WebClientComponentHtmlFile {

  override def content: String =
    // Each option value is an upper-case enum name, and its label translates the widget prefix
    // plus that name, matching the keys in translatable. The model is the controller's inner copy
    // rather than the bound scope property, so the JS watches must sync the two.
    s"""<select name="{{name}}" class="form-control" ng-required="required === 'true'" ng-model="ctrl.viewModel.${component.selectedProperty}"
       |        data-ng-options="'${component.name.toUpperCase}_' + item | translate for item in ctrl.viewModel.${component.itemsProperty}" ng-disabled="disabled === 'true'">
       |    <option ng-if="ctrl.viewModel.hasNullValue" value>{{nullValueLocalizationKey | translate}}</option>
       |</select>""".stripMargin
}

case class EnumDropDownJsFile(webClient: WebClient, component: EnumDropDown) extends WebClientComponentJsFile {

  /**
   * Name of the Angular constant holding the default empty-item key, injected into both the
   * directive and the controller.
   */
  val configName = s"${component.name}Config"

  override def content: String =
    // Inside this interpolated string $$ yields a literal $, so $$scope becomes Angular's $scope.
    // Compile turns a bare required attribute (empty string) into 'true', because the '@' bindings
    // are compared with the string 'true', and fills a missing nullValueLocalizationKey from the
    // constant. Two watches copy changes between the outer bound property and viewModel, skipping
    // calls where nothing changed; an undefined selection is sent outward as null. hasNullValue is
    // false only for a required widget holding a non-null value.
    s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').directive('${component.name}', ['${configName}', function (${configName}) {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                name: '@',
       |                nullValueLocalizationKey: '@',
       |                required: '@',
       |                disabled: '@',
       |                ${component.selectedProperty}: '='
       |            },
       |            templateUrl: "widgets/${component.name}.html",
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl',
       |            compile: function (element, attrs) {
       |                if (attrs.required === '') {
       |                    attrs.required = 'true';
       |                }
       |                if (!attrs.nullValueLocalizationKey || attrs.nullValueLocalizationKey === '') {
       |                    attrs.nullValueLocalizationKey = ${configName}.defaultEmptyItemLocalizationKey;
       |                }
       |            }
       |        }
       |    }]).constant('${configName}', {
       |        defaultEmptyItemLocalizationKey: '${component.selectOneKey}'
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', '${configName}', function ($$scope, ${configName}) {
       |        this.viewModel = {
       |            ${component.selectedProperty}: $$scope.${component.selectedProperty},
       |            hasNullValue: calculateHasNullValue($$scope.${component.selectedProperty}),
       |            ${component.itemsProperty}: ${component.enum.values.map(value => s"'${value.name.toUpperCase}'").mkString("[", ", ", "]")}
       |        };
       |
       |        $$scope.$$watch('ctrl.viewModel.${component.selectedProperty}', function (newValue, oldValue) {
       |            if (newValue != oldValue) {
       |                $$scope.${component.selectedProperty} = !angular.isDefined(newValue) || newValue === null ? null : newValue;
       |                $$scope.ctrl.viewModel.hasNullValue = calculateHasNullValue(newValue);
       |            }
       |        });
       |
       |        $$scope.$$watch('${component.selectedProperty}', function (newValue, oldValue) {
       |            if (newValue != oldValue) {
       |                $$scope.ctrl.viewModel.${component.selectedProperty} = newValue;
       |                $$scope.ctrl.viewModel.hasNullValue = calculateHasNullValue(newValue);
       |            }
       |        });
       |
       |        function calculateHasNullValue (newValue) {
       |            return ($$scope.required && $$scope.required === 'true' && newValue !== null) ? false : true;
       |        };
       |
       |    }]);
       |})();""".stripMargin
}

/**
 * Drop-down whose items come from a REST method's response; each option uses idProperty as its
 * value and displayProperty as its label.
 */
case class ApiDropDown(rest: Rest, idProperty: Property, displayProperty: Property, itemName: String, customName: Option[String]) extends DropDown {

  /**
   * Requires the REST method to have a response DTO: Option.get throws NoSuchElementException when
   * it is None.
   */
  val apiDto: DTO = rest.method.responseDto.get

  override val name: String = customName getOrElse s"${StringUtil.decapitalize(rest.method.name)}DropDown"
  /**
   * No translation entries are contributed for this widget.
   */
  override val translatable = Map.empty[String, String]

  override val selectedProperty = s"selected${itemName.capitalize}Id"
  override val itemsProperty = s"${itemName}s"
}

case class ApiDropDownHtmlFile(webClient: WebClient, component: ApiDropDown) extends WebClientComponentHtmlFile {

  override def content: String =
    // Binds the select directly to the directive's scope property, with no inner copy, storing
    // each item's id while showing its display property. While isLoading is true the select is
    // disabled and a download icon is shown.
    s"""<div class="form-horizontal">
       |    <select name="{{name}}" class="form-control" ng-required="required === 'true'" ng-model="${component.selectedProperty}"
       |            data-ng-options="item.${component.idProperty.name} as item.${component.displayProperty.name} for item in ctrl.viewModel.${component.itemsProperty}" ng-disabled="ctrl.viewModel.isLoading">
       |        <option ng-if="ctrl.viewModel.hasNullValue === true" value>{{config.nullValueLocalizationKey | translate}}</option>
       |    </select>
       |
       |    <div ng-if="ctrl.viewModel.isLoading" class="glyphicon glyphicon-download"></div>
       |</div>""".stripMargin
}

case class ApiDropDownJsFile(webClient: WebClient, component: ApiDropDown) extends WebClientComponentJsFile {

  val configName = s"${component.name}Config"

  override def content: String = {

    // Adds a two-way config binding to the directive scope only when the REST method has function
    // properties, whose values the controller reads from config for the API call. The leading
    // comma continues the scope object literal.
    def dropDownProperties = {
      if (functionProperties(component.rest).nonEmpty) s",\n                config: '='"
      else ""
    }

    // Builds the leading arguments of the API call from config, each followed by a comma so the
    // callbacks can come next. For properties page and size it yields $scope.config.page,
    // $scope.config.size, followed by a trailing comma and space. With no properties it yields an
    // empty string, and only the two callbacks are passed.
    def getApiProperties =
      functionProperties(component.rest).map(_.name) match {
        case Nil => ""
        case properties => properties.map(property => s"$$scope.config.$property").mkString("", ", ", ", ")
      }

    // The controller starts with an empty item list and isLoading set to true. Both callbacks
    // clear isLoading, and the success callback replaces the list with the response. config is
    // created if absent so the empty-option key can default to the constant. The API call is
    // issued last, after the callbacks and defaults exist. Here hasNullValue is also true for an
    // undefined selection.
    s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                name: '@',
       |                required: '@',
       |                ${component.selectedProperty}: '='$dropDownProperties
       |            },
       |            templateUrl: "widgets/${component.name}.html",
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl',
       |            compile: function (element, attrs) {
       |                if (attrs.required === '') {
       |                    attrs.required = 'true';
       |                }
       |            }
       |        }
       |    }).constant('${configName}', {
       |        defaultEmptyItemLocalizationKey: 'SELECT_ONE'
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', 'api', '${configName}', function ($$scope, api, ${configName}) {
       |        var ctrl = this;
       |
       |        this.viewModel = {
       |            ${component.itemsProperty}: [],
       |            hasNullValue: calculateHasNullValue($$scope.${component.selectedProperty}),
       |            isLoading: true
       |        };
       |
       |        $$scope.$$watch('${component.selectedProperty}', function (newValue, oldValue) {
       |            if (newValue != oldValue) {
       |                $$scope.ctrl.viewModel.hasNullValue = calculateHasNullValue(newValue);
       |            }
       |        });
       |
       |        function apiSuccessCallback(response) {
       |            ctrl.viewModel.${component.itemsProperty} = response;
       |            ctrl.viewModel.isLoading = false;
       |        }
       |
       |        function apiErrorCallback(response) {
       |            ctrl.viewModel.isLoading = false;
       |            //TODO Handle error response
       |        }
       |
       |        function calculateHasNullValue(newValue) {
       |            return ($$scope.required && $$scope.required === 'true' && newValue !== null && !angular.isUndefined(newValue)) ? false : true;
       |        }
       |
       |        $$scope.config = $$scope.config || {};
       |        if (!$$scope.config.nullValueLocalizationKey || $$scope.config.nullValueLocalizationKey === '') {
       |            $$scope.config.nullValueLocalizationKey = ${configName}.defaultEmptyItemLocalizationKey;
       |        }
       |
       |        api.${component.rest.method.name}(${getApiProperties}apiSuccessCallback, apiErrorCallback);
       |    }]);
       |})();""".stripMargin
  }
}

/**
 * Drop-down over a list of DTOs supplied by the parent scope; customItemName overrides the DTO
 * name as the base of every derived name.
 */
case class DtoDropDown(dto: DTO, idProperty: Property, displayProperty: Property, customItemName: Option[String] = None) extends DropDown {

  val itemName: String = StringUtil.decapitalize(customItemName.getOrElse(dto.name))
  /**
   * Always itemName plus sDropDown; this model takes no custom widget name.
   */
  override val name: String = s"${itemName}sDropDown"
  override val translatable = Map.empty[String, String]

  /**
   * Suffixed with Id because the select stores the item's idProperty value, not the item itself.
   */
  override val selectedProperty = s"selected${itemName.capitalize}Id"
  override val itemsProperty = s"${StringUtil.decapitalize(itemName)}s"
}

case class DtoDropDownHtmlFile(webClient: WebClient, component: DtoDropDown) extends WebClientComponentHtmlFile {

  override def content: String =
    // Same id and label option mapping as the API template, without the loading indicator. The
    // empty-option label comes from the directive's nullValueLocalizationKey attribute.
    s"""<div class="form-horizontal">
       |    <select name="{{name}}" class="form-control" ng-required="required === 'true'" ng-model="${component.selectedProperty}"
       |            data-ng-options="item.${component.idProperty.name} as item.${component.displayProperty.name} for item in ctrl.viewModel.${component.itemsProperty}" ng-disabled="ctrl.viewModel.isLoading">
       |        <option ng-if="ctrl.viewModel.hasNullValue === true" value>{{nullValueLocalizationKey | translate}}</option>
       |    </select>
       |</div>""".stripMargin
}

case class DtoDropDownJsFile(webClient: WebClient, component: DtoDropDown) extends WebClientComponentJsFile {

  override def content: String =
    // Items arrive through a second two-way binding. Its watch has no change check, so it also
    // runs on the first digest and whenever the parent replaces the array reference, copying the
    // array into viewModel. Because this widget defines no config constant, compile defaults a
    // missing nullValueLocalizationKey to SELECT_ONE.
    s"""(function () {
       |    'use strict';
       |
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                name: '@',
       |                nullValueLocalizationKey: '@',
       |                required: '@',
       |                ${component.selectedProperty}: '=',
       |                ${component.itemsProperty}: '='
       |            },
       |            templateUrl: "widgets/${component.name}.html",
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl',
       |            compile: function (element, attrs) {
       |                if (attrs.required === '') {
       |                    attrs.required = 'true';
       |                }
       |                if (!attrs.nullValueLocalizationKey || attrs.nullValueLocalizationKey === '') {
       |                    attrs.nullValueLocalizationKey = 'SELECT_ONE';
       |                }
       |            }
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', 'api', function ($$scope, api) {
       |        this.viewModel = {
       |            ${component.itemsProperty}: $$scope.${component.itemsProperty},
       |            hasNullValue: calculateHasNullValue($$scope.${component.selectedProperty})
       |        };
       |
       |        $$scope.$$watch('${component.selectedProperty}', function (newValue, oldValue) {
       |            if (newValue != oldValue) {
       |                $$scope.ctrl.viewModel.hasNullValue = calculateHasNullValue(newValue);
       |            }
       |        });
       |
       |        $$scope.$$watch('${component.itemsProperty}', function (newValue) {
       |            $$scope.ctrl.viewModel.${component.itemsProperty} = newValue;
       |        });
       |
       |        function calculateHasNullValue(newValue) {
       |            return ($$scope.required && $$scope.required === 'true' && newValue !== null && !angular.isUndefined(newValue)) ? false : true;
       |        }
       |
       |    }]);
       |})();""".stripMargin
}
