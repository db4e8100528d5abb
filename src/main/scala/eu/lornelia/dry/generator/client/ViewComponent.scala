/*
 * Generates AngularJS directive pairs (an HTML template plus a JS directive and controller) that
 * display DTO data read-only: a single-DTO view, a list fed a collection through scope, a list
 * that loads its rows from an API method, and a per-row item view. Each view component derives
 * every generated identifier (directive name, scope attributes, controller property and function
 * names, translation keys) from its constructor arguments. The matching HtmlFile and JsFile
 * classes read those same identifiers, so template and controller agree. Each list component
 * builds its ListItemView and embeds that directive in its row template. The item template
 * switches its binding path on which kind of list owns it.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator.api.DTO
import eu.lornelia.dry.generator.rest.Rest
import eu.lornelia.dry.generator.{EnumerationTypeDeclaration, Properties}
import eu.lornelia.dry.util.StringUtil

trait View extends UIComponent with Properties

trait ListView extends View {
  /**
   * Name of one row; the list's item view uses it as its scope attribute, and the list derives its
   * scope and controller property names from it.
   */
  def itemName: String
}

case class DtoView(dto: DTO, itemName: String, customName: Option[String]) extends View {

  // Registration runs in the constructor body ahead of the translatable val below, which is built
  // from the registered properties during construction, so this statement must stay above it.
  dto.properties.foreach(dtoProperty => property(dtoProperty.name, dtoProperty))

  /**
   * Serves both as the directive's scope attribute and as the key under ctrl.viewModel in the
   * generated template and controller.
   */
  val modelName = itemName

  /**
   * With itemName "order" and no customName, the directive is named "orderView".
   */
  override val name: String = customName.getOrElse(s"${modelName}View")

  /**
   * Each registered property maps its translation key to its own name as the default text; the
   * HTML file builds its labels with the same key.
   */
  override val translatable = properties.map { property =>
    propertyTranslationKey(property.name) -> property.name
  }.toMap
}

case class DtoViewHtmlFile(webClient: WebClient, component: DtoView) extends WebClientComponentHtmlFile {
  override def content: String = {

    val properties = component.dto.properties.map { property =>

      // Only the first base type's declaration is checked: enumeration values go through the
      // translate filter, and every other value is printed as it is.
      val propertyValue = property.typee.firstBaseType.declaration match {
        case _: EnumerationTypeDeclaration => s"<p>{{ctrl.viewModel.${component.modelName}.${property.name} | translate}}</p>"
        case _ => s"<p>{{ctrl.viewModel.${component.modelName}.${property.name}}}</p>"
      }

      // One form-group per DTO property, in the DTO's property order.
      s"""<div class="form-group">
         |        <label>{{'${component.propertyTranslationKey(property.name)}' | translate}}</label>
         |        $propertyValue
         |    </div>""".stripMargin
    }

    s"""<form name="${component.name}" role="form">
        |    ${properties.mkString("\n    ")}
        |</form>""".stripMargin
  }
}

case class DtoViewJsFile(webClient: WebClient, component: DtoView) extends WebClientComponentJsFile {
  override def content: String = {
    // In this interpolator $$ emits a literal $. The controller name is the capitalized directive
    // name plus Controller ("orderView" gives "OrderViewController"), and templateUrl must match
    // where the HTML file is served.
    s"""(function () {
        |
        |    angular.module('${webClient.name}').directive('${component.name}', function () {
        |        return {
       |            restrict: 'E',
       |            scope: {
       |                ${component.modelName}: '='
       |            },
       |            templateUrl: 'widgets/${component.name}.html',
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl'
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', 'api', function ($$scope, api) {
       |        this.viewModel = {
       |            ${component.modelName}: $$scope.${component.modelName}
       |        };
       |    }]);
       |})();""".stripMargin
  }
}

case class ListItemView(dto: DTO, listView: ListView) extends View {
  // As in DtoView, properties must be registered before translatable is read.
  dto.properties.foreach(dtoProperty => property(dtoProperty.name, dtoProperty))

  /**
   * Taken from the owning list so the list template can pass each row under this attribute name.
   */
  val modelName = listView.itemName

  /**
   * Kept as a def, so it reads the list's name on each call; "orderListView" gives
   * "orderListViewItem".
   */
  override def name: String = s"${listView.name}Item"

  override def translatable: Map[String, String] = properties.map { property =>
    propertyTranslationKey(property.name) -> property.name
  }.toMap
}

case class ListItemViewHtmlFile(webClient: WebClient, component: ListItemView) extends WebClientComponentHtmlFile {
  override def content: String = {

    // An API list view hands each item its wrapper, which holds the row under model.
    val modelPath = component.listView match {
      case _: ApiListView => s"${component.modelName}.model"
      case _ => component.modelName
    }
    val properties = component.dto.properties.map { property =>
      s"""<p class="list-group-item-text">{{ctrl.viewModel.$modelPath.${property.name}}}</p>"""
    }

    // The active class follows the isSelected flag on the bound object itself; for an API list,
    // the generated select function sets that flag on the wrapper.
    s"""<a class="list-group-item" ng-class="{active: ctrl.viewModel.${component.modelName}.isSelected}">
       |    ${properties.mkString("\n    ")}
       |</a>""".stripMargin
  }
}

case class ListItemViewJsFile(webClient: WebClient, component: ListItemView) extends WebClientComponentJsFile {
  override def content: String = {

    // Same directive shape as the DTO view, except that the api service is not injected.
    s"""(function () {
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                ${component.modelName}: '='
       |            },
       |            templateUrl: 'widgets/${component.name}.html',
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl'
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', function ($$scope) {
       |        this.viewModel = {
       |            ${component.modelName}: $$scope.${component.modelName}
       |        };
       |    }]);
       |})();""".stripMargin
  }
}

case class DtoListView(dto: DTO, itemName: String, customName: Option[String]) extends ListView {

  /**
   * With itemName "order" and no customName, the directive is named "orderListView".
   */
  override val name: String = customName.getOrElse(s"${itemName}ListView")

  /**
    * Property in controller and view model where selected item is stored.
    */
  val selectedProperty = s"selected${itemName.capitalize}"

  /**
    * Property in controller and view model where item collection is stored.
    */
  val itemsProperty = s"${StringUtil.decapitalize(itemName)}s"

  /**
    * Callback called when one of the items is clicked.
    */
  val onItemClickedMethod = s"on${itemName.capitalize}Clicked"

  /**
    * Method in controller which select item
    */
  val selectMethod = s"select${itemName.capitalize}"

  /**
   * Passing this while construction is still running works because ListItemView reads only the
   * itemName constructor parameter eagerly and reads name lazily through a def.
   */
  val itemView: ListItemView = ListItemView(dto, this)

  /**
   * The list itself shows no labels, so it contributes no translation keys.
   */
  override val translatable = Map.empty[String, String]
}

case class DtoListViewHtmlFile(webClient: WebClient, component: DtoListView) extends WebClientComponentHtmlFile {
  override def content: String = {

    // Iterates over the collection bound into the directive scope and renders each entry with the
    // item directive, bound under the item's modelName.
    s"""<div data-ng-repeat="model in ${component.itemsProperty}" class="tile">
       |    <${component.itemView.htmlComponentName} ${component.itemView.modelName}="model"></${component.itemView.htmlComponentName}>
       |</div>""".stripMargin
  }
}

case class DtoListViewJsFile(webClient: WebClient, component: DtoListView) extends WebClientComponentJsFile {
  override def content: String = {

    // The collection binding is required ('='), and the selected binding is optional ('=?'). The
    // click handler can be referenced in the object literal before its declaration because JS
    // function declarations are hoisted.
    s"""(function () {
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                ${component.itemsProperty}: '=',
       |                ${component.selectedProperty}: '=?'
       |            },
       |            templateUrl: 'widgets/${component.name}.html',
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl'
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', function ($$scope) {
       |        this.model = {
       |            ${component.itemsProperty}: $$scope.${component.itemsProperty},
       |            ${component.selectedProperty}: null,
       |            ${component.onItemClickedMethod}: ${component.onItemClickedMethod}
       |        };
       |
       |        function ${component.onItemClickedMethod}(item) {
       |            if (this.${component.selectedProperty} !== null) {
       |                this.${component.selectedProperty}.selected = false;
       |            }
       |
       |            if (this.${component.selectedProperty} !== item) {
       |                item.selected = true;
       |                this.${component.selectedProperty} = item;
       |                $$scope.${component.selectedProperty} = this.${component.selectedProperty}.model;
       |            } else {
       |                this.${component.selectedProperty} = null;
       |                $$scope.${component.selectedProperty} = null;
       |            }
       |        };
       |
       |    }]);
       |})();""".stripMargin
  }
}

case class ApiListView(rest: Rest, itemName: String, customName: Option[String]) extends ListView {
  /**
   * Option.get throws when the REST method has no response DTO, so building this view requires
   * one.
   */
  val apiDto = rest.method.responseDto.get

  /**
   * The default name comes from the REST method name, so "findOrders" gives "findOrdersListView".
   */
  override val name: String = customName.getOrElse(s"${StringUtil.decapitalize(rest.method.name)}ListView")

  /**
    * Property in controller and view model where selected item is stored.
    */
  val selectedProperty = s"selected${itemName.capitalize}"

  /**
    * Property in controller and view model where item scope items collection is stored.
    */
  val itemsProperty = s"${itemName}s"

  /**
    * Callback called when one of the items in template is clicked.
    */
  val onItemClickedMethod = s"on${itemName.capitalize}Clicked"

  /**
    * Method in controller which select item
    */
  val selectMethod = s"select${itemName.capitalize}"

  /**
   * Row properties come from the declaration of the method's first base type, not from apiDto; the
   * cast throws if that declaration is not a DTO.
   */
  val itemView: ListItemView = ListItemView(rest.method.typee.firstBaseType.declaration.asInstanceOf[DTO], this)

  override val translatable = Map.empty[String, String]
}

case class ApiListViewHtmlFile(webClient: WebClient, component: ApiListView) extends WebClientComponentHtmlFile {
  override def content: String = {

    // Rows come from the controller's own viewModel, and a click passes the row wrapper to the
    // generated handler.
    s"""<div data-ng-repeat="model in ctrl.viewModel.${component.itemsProperty}" class="tile" ng-click="ctrl.viewModel.${component.onItemClickedMethod}(model)">
       |    <${component.itemView.htmlComponentName} ${component.itemView.modelName}="model"></${component.itemView.htmlComponentName}>
       |</div>""".stripMargin
  }
}

case class ApiListViewJsFile(webClient: WebClient, component: ApiListView) extends WebClientComponentJsFile {

  /**
   * Adds a two-way config binding only when the REST method has function properties; the leading
   * comma and indentation let it follow the selected-item binding line.
   */
  val scopeProperties = functionProperties(component.rest).nonEmpty match {
    case true => ",\n                config: '='"
    case false => ""
  }

  /**
   * For properties a and b this yields "$scope.config.a, $scope.config.b, ", and the trailing
   * separator puts onApiSuccess last in the api call; with no properties it is empty.
   */
  val callProperties = functionProperties(component.rest).map(_.name) match {
    case Nil => ""
    case callPropertyList => callPropertyList.map(property => s"$$scope.config.$property").mkString("", ", ", ", ")
  }

  override def content: String = {
    // The controller keeps ctrl because the nested functions run without a this binding. Clicking
    // selects a row, clears the previous one, or deselects when the same row is clicked again, and
    // it publishes the inner model to the outer scope. The API is called once when the controller
    // is built. Each returned item is wrapped, pushed, and selected if its id equals
    // config.initialSelectedId.
    s"""(function () {
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                ${component.selectedProperty}: '=?'$scopeProperties
       |            },
       |            templateUrl: 'widgets/${component.name}.html',
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl'
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', 'api', function ($$scope, api) {
       |        var ctrl = this;
       |
       |        this.viewModel = {
       |            ${component.itemsProperty}: [],
       |            ${component.selectedProperty}: null,
       |            ${component.onItemClickedMethod}: ${component.onItemClickedMethod}
       |        };
       |
       |        function ${component.onItemClickedMethod}(item) {
       |            ${component.selectMethod}(item);
       |        };
       |
       |        function ${component.selectMethod}(model) {
       |            if (ctrl.viewModel.${component.selectedProperty} !== null) {
       |                ctrl.viewModel.${component.selectedProperty}.isSelected = false;
       |            }
       |
       |            if (ctrl.viewModel.${component.selectedProperty} !== model) {
       |                model.isSelected = true;
       |                ctrl.viewModel.${component.selectedProperty} = model;
       |                $$scope.${component.selectedProperty} = ctrl.viewModel.${component.selectedProperty}.model;
       |            } else {
       |                ctrl.viewModel.${component.selectedProperty} = null;
       |                $$scope.${component.selectedProperty} = null;
       |            }
       |        };
       |
       |        function onApiSuccess(data) {
       |            angular.forEach(data, add${component.itemName.capitalize});
       |        };
       |
       |        function add${component.itemName.capitalize}(dataItem) {
       |            var newModel = {
       |                model: dataItem,
       |                isSelected: false
       |            };
       |
       |            ctrl.viewModel.${component.itemsProperty}.push(newModel);
       |
       |            if ($$scope.config && $$scope.config.initialSelectedId && $$scope.config.initialSelectedId === dataItem.id) {
       |                select${component.itemName.capitalize}(newModel);
       |            }
       |        };
       |
       |        api.${component.rest.method.name}(${callProperties}onApiSuccess);
       |    }]);
       |})();""".stripMargin
  }
}
