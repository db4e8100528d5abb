/*
 * Generates AngularJS form widgets from a list of properties. FormComponent holds the properties
 * and builds the map from translation keys to default English text. FormHtmlFile renders the form
 * template with one form-group per property. The two Js file classes render the directive, an
 * empty default-model constant and the controller. DtoForm fills its properties from a DTO, and
 * ApiForm from a REST method's request DTO, both in their constructor bodies, so the generators
 * see them already filled.
 */
package eu.lornelia.dry.generator.client
import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.api.DTO
import eu.lornelia.dry.generator.rest.Rest
import eu.lornelia.dry.util.StringUtil

trait FormComponent extends UIComponent with Properties {
  def modelName: String

  /**
   * Uses the same key scheme as property labels, with "SUBMIT" in place of a property name.
   */
  def submitButtonText: String = propertyTranslationKey("SUBMIT")

  /**
   * Each property yields a label entry (key to raw name) plus optional required, max and min
   * messages. Example: a required "email" with maxSize 50 gives three entries, including "Email
   * max size is {{maxlength}}."; the placeholder is filled by the translate parameters written in
   * the HTML.
   */
  def translatable: Map[String, String] = {
    val propertiesWithConstraints = properties
      .map(property => List(
        Some(propertyTranslationKey(property.name) -> property.name),
        if (property.required) {
          Some(propertyTranslationKeyRequired(property.name) -> s"${property.name.capitalize} is required.")
        } else {
          None
        },
        property.maxSize.map(maxSize => propertyTranslationKeyMaxLength(property.name) -> s"${property.name.capitalize} max size is {{maxlength}}."),
        property.minSize.map(minSize => propertyTranslationKeyMinLength(property.name) -> s"${property.name.capitalize} min size is {{minlength}}.")
      ))
      .flatten
      .flatten
      .toMap

    // Added after toMap, so if a property's label key equals the submit key, "Submit" replaces it;
    // duplicate keys inside toMap keep the last entry.
    propertiesWithConstraints + (submitButtonText -> "Submit")
  }
}

case class FormHtmlFile(webClient: WebClient, component: FormComponent) extends WebClientComponentHtmlFile {
  /**
   * Only these base types are mapped. Any other non-enum declaration throws a MatchError while
   * the content is generated.
   */
  def mapToInputType(typeDeclaration: TypeDeclaration): String = {
    // INT, LONG and DOUBLE all become "number", and TIME becomes "datetime-local".
    typeDeclaration match {
      case TEXT => "text"
      case DATE => "date"
      case TIME => "datetime-local"
      case INT => "number"
      case LONG => "number"
      case DOUBLE => "number"
      case BOOLEAN => "checkbox"
      case UUID => "text"
      case FILE => "file"
    }
  }

  override def content: String = {
    val properties = component.properties.map(property => {

      // The order is required, then minlength, then maxlength. Absent constraints stay None and
      // are dropped by flatten when rendered. Each div's ng-message value names the Angular
      // validator it reports, and minSize or maxSize is passed as a translate parameter.
      val constraints = List(
        if (property.required) Some( s"""<div ng-message="required">{{'${component.propertyTranslationKeyRequired(property.name)}' | translate}}</div>""") else None,
        property.minSize.map(minSize => s"""<div ng-message="minlength">{{'${component.propertyTranslationKeyMinLength(property.name)}' | translate:'{ minlength: $minSize }'}}</div>"""),
        property.maxSize.map(maxSize => s"""<div ng-message="maxlength">{{'${component.propertyTranslationKeyMaxLength(property.name)}' | translate:'{ maxlength: $maxSize }'}}</div>""")
      )

      // Only the declaration of the first base type decides between a dropdown and a plain input.
      property.typee.firstBaseType.declaration match {
        case enum: EnumerationTypeDeclaration =>
          /**
           * For enums the generated dropdown directive is used. Its binding attribute is
           * selectedProperty split at camel case with "-" and lowercased. In these strings "$$"
           * emits a literal "$", giving Angular's $error and $touched, so messages appear only
           * after the field is touched. With no constraints an empty ng-messages wrapper is still
           * written.
           */
          val enumDropDownComponent = webClient.enumDropDown(enum)
          s"""<div class="form-group">
             |        <label>{{'${component.propertyTranslationKey(property.name)}' | translate}}</label>
             |        <${enumDropDownComponent.htmlComponentName} name="${property.name}" ${StringUtil.splitCamelCase(enumDropDownComponent.selectedProperty, "-").toLowerCase}="ctrl.viewModel.${component.modelName}.${property.name}"
             |        ${if ( property.required ) "required" else "" }></${enumDropDownComponent.htmlComponentName}>
             |
             |${constraints.flatten.mkString(s"""        <div ng-messages="${component.name}.${property.name}.$$error" ng-if="${component.name}.${property.name}.$$touched">\n            """, "\n            ", "\n        </div>")}
             |    </div>""".stripMargin

        case _ =>
          // The ng-model-options delay model updates by 500 ms while typing, but blur commits at
          // once.
          s"""<div class="form-group">
         |        <label for="${property.name}">{{'${component.propertyTranslationKey(property.name)}' | translate}}</label>
         |        <input type="${mapToInputType(property.typee.firstBaseType.declaration)}" id="${property.name}" class="form-control" name="${property.name}" ng-model="ctrl.viewModel.${component.modelName}.${property.name}"
         |               ng-model-options="{ updateOn: 'default blur', debounce: {'default': 500, 'blur': 0 } }"
         |               placeholder="{{'${component.propertyTranslationKey(property.name)}' | translate}}"
         |               ${property.minSize.fold("")(minSize => "minlength=\"" + minSize + "\"")} ${property.maxSize.fold("")(maxSize => "maxlength=\"" + maxSize + "\"")} ${if ( property.required ) "required" else "" }>
         |
         |${constraints.flatten.mkString(s"""        <div ng-messages="${component.name}.${property.name}.$$error" ng-if="${component.name}.${property.name}.$$touched">\n            """, "\n            ", "\n        </div>")}
         |    </div>""".stripMargin
      }
    })

    // The form is named after the component, so "${name}.$invalid" reads Angular's form state and
    // disables submit while any field fails. novalidate leaves validation to Angular instead of
    // the browser.
    s"""<form name="${component.name}" role="form" novalidate ng-submit="ctrl.viewModel.submit()">
       |
       |    ${properties.mkString("\n    ")}
       |
       |    <button type="submit" class="btn btn-default" ng-disabled="${component.name}.$$invalid">{{'${component.submitButtonText}' | translate}}</button>
       |</form>""".stripMargin
  }
}

case class DtoForm(dto: DTO, modelName: String, customName: Option[String]) extends FormComponent {

  // Runs during construction, once per DTO property, before name or any generator reads the
  // properties.
  dto.properties.foreach(dtoProperty => property(dtoProperty.name, dtoProperty))

  /**
   * For example, modelName "user" with no custom name gives "userForm".
   */
  val name = customName.getOrElse(s"${modelName}Form")

}

case class DtoFormJsFile(webClient: WebClient, component: DtoForm) extends WebClientComponentJsFile {
  override def content: String = {
    // The model binding is two-way and optional ('=?'). When it is omitted, the controller uses
    // the empty default object from the config constant. submit runs as ctrl.viewModel.submit(),
    // so "this" is viewModel. onSubmit() returns the parent's function, which then receives the
    // model.
    s"""(function () {
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                ${component.modelName}: '=?',
       |                onSubmit: '&'
       |            },
       |            templateUrl: 'widgets/${component.name}.html',
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl'
       |        }
       |    }).constant('${component.name}Config', {
       |        default${component.modelName.capitalize}: {
       |
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', 'api', '${component.name}Config', function ($$scope, api, config) {
       |        this.viewModel = {
       |            ${component.modelName}: angular.isDefined($$scope.${component.modelName}) ? $$scope.${component.modelName} : config.default${component.modelName.capitalize},
       |            submit: submit
       |        };
       |
       |        function submit () {
       |            $$scope.onSubmit()(this.${component.modelName});
       |        };
       |    }]);
       |})();""".stripMargin
  }
}

case class ApiForm(rest: Rest, modelName: String, customName: Option[String]) extends FormComponent {

  /**
   * None when the REST method has no request DTO; the form then has no inputs, only the submit
   * button.
   */
  val apiDto =
    rest.method.requestDto

  apiDto.toList.map(_.properties).flatten.foreach(dtoProperty => property(dtoProperty.name, dtoProperty))

  /**
   * Without a custom name, the REST method name is decapitalized and "Form" is appended.
   */
  val name = customName.getOrElse(s"${StringUtil.decapitalize(rest.method.name)}Form")

}

case class ApiFormJsFile(webClient: WebClient, component: ApiForm) extends WebClientComponentJsFile {
  /**
   * The model scope binding is emitted only when a request DTO exists. The trailing newline and
   * spaces keep onSubmit aligned in the output.
   */
  val componentInputParam = component.apiDto match {
    case Some(apiDto) =>
      s"""${component.modelName}: '=?',
         |                """.stripMargin
    case _ => ""
  }

  val apiParam = component.apiDto match {
    // Becomes the first argument of the API call, so requests without a DTO pass only the two
    // callbacks.
    case Some(apiDto) => s"this.${component.modelName}, "
    case _ => ""
  }

  /**
   * submit calls the api method of the same name as the REST method. On success the response data,
   * not the form model, is handed to the parent's onSubmit function.
   */
  override def content: String = {
    s"""(function () {
       |    angular.module('${webClient.name}').directive('${component.name}', function () {
       |        return {
       |            restrict: 'E',
       |            scope: {
       |                ${componentInputParam}onSubmit: '&'
       |            },
       |            templateUrl: 'widgets/${component.name}.html',
       |            controller: '${component.name.capitalize}Controller',
       |            controllerAs: 'ctrl'
       |        }
       |    }).constant('${component.name}Config', {
       |        default${component.modelName.capitalize}: {
       |
       |        }
       |    }).controller('${component.name.capitalize}Controller', ['$$scope', 'api', '${component.name}Config', function ($$scope, api, config) {
       |        this.viewModel = {
       |            ${component.modelName}: angular.isDefined($$scope.${component.modelName}) ? $$scope.${component.modelName} : config.default${component.modelName.capitalize},
       |            submit: submit
       |        };
       |
       |        function submit () {
       |            api.${component.rest.method.name}(${apiParam}successCallback, errorCallback);
       |        };
       |
       |        function successCallback(responseData) {
       |            $$scope.onSubmit()(responseData);
       |        };
       |
       |        function errorCallback(responseData) {
       |            //TODO display errors on form
       |        };
       |    }]);
       |})();""".stripMargin
  }
}
