/*
 * Collects the widgets of one generated Angular client and writes all of its files. Factory
 * methods create a widget, append it to a shared registry and return it. save writes the fixed
 * scaffolding, then one pair of files per registered widget in registry order, then the welcome
 * page and test files, so widgets must be created before save is called.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.api._
import eu.lornelia.dry.util.StringUtil

import scala.collection.mutable

case class WebClient(project: Project) {

	/**
	 * The Angular module name used in every generated script: StringUtil.decapitalize of the
	 * project name with App appended.
	 */
	val name: String = StringUtil.decapitalize(project.name) + "App"

	val path: String = "src/main/webapp/"

	/**
	 * Registration order is the order in which save writes widget files; uiComponents hands out an
	 * immutable copy.
	 */
	private val _uiComponents: mutable.ListBuffer[UIComponent] = mutable.ListBuffer()
	def uiComponents = _uiComponents.toList

	/**
	 * Returns the same instance typed as T, so callers keep the concrete widget type.
	 */
	private def uiComponent[T <: UIComponent](uiComponent: T): T = {
		_uiComponents += uiComponent
		uiComponent
	}

	/**
	 * Reuses a drop-down already registered for the same enum, so at most one exists per enum; in
	 * that case a later customName is ignored.
	 */
	def enumDropDown(enum: EnumerationTypeDeclaration, customName: Option[String] = None): EnumDropDown =
		uiComponents.collect {
			case dropDown: EnumDropDown => dropDown
		}.find(dropDown => dropDown.enum == enum) match {
			case Some(enumDropDown) => enumDropDown
			case _                  => uiComponent[EnumDropDown](new EnumDropDown(enum, customName))
		}

	def apiDropDown(apiMethod: ApiMethod, idName: String, displayName: String, itemName: String, customName: Option[String] = None): ApiDropDown = {
		// Both .get calls on Options throw if the project has no REST layer or the method has no
		// response DTO. Unlike enumDropDown, each call registers a new widget.
		val rest = project.rest.get.get(apiMethod)
		uiComponent[ApiDropDown](new ApiDropDown(rest, apiMethod.responseDto.get.getProperty(idName), apiMethod.responseDto.get.getProperty(displayName), itemName, customName))
	}

	def dtoDropDown(dto: DTO, idName: String, displayName: String, customName: Option[String] = None): DtoDropDown =
		uiComponent[DtoDropDown](new DtoDropDown(dto, dto.getProperty(idName), dto.getProperty(displayName), customName))

	def apiListView(apiMethod: ApiMethod, itemName: String, customName: Option[String] = None): ApiListView = {
		val rest = project.rest.get.get(apiMethod)
		val apiListView = new ApiListView(rest, itemName, customName)

		// The list's item view is registered too, so save also writes its ListItemView files.
		uiComponent[ApiListView](apiListView)
		uiComponent[ListItemView](apiListView.itemView)

		apiListView
	}

	def listView(dto: DTO, itemName: String, customName: Option[String] = None): DtoListView = {
		val listView = new DtoListView(dto, itemName, customName)

		uiComponent[DtoListView](listView)
		uiComponent[ListItemView](listView.itemView)

		listView
	}

	def dtoView(dto: DTO, itemName: String, customName: Option[String] = None): DtoView =
		uiComponent[DtoView](new DtoView(dto, itemName, customName))

	def view(dto: TypeDeclaration, itemName: String): View = view(dto.typee(), itemName)

	def view(dto: Type, itemName: String): View = {
		dto.declaration match {
			// Try-wrapped types are unwrapped recursively. List and search-result types become a
			// list view of their element DTO, a plain DTO becomes a detail view, and any other
			// declaration throws a MatchError.
			case TRY => view(dto.wrappedType, itemName)
			case SearchResultDto | LIST => listView(dto.wrappedType.declaration.asInstanceOf[DTO], itemName)
			case declaration: DTO => dtoView(declaration, itemName)
		}
	}

	def dtoForm(dto: DTO, modelName: String, customName: Option[String] = None): DtoForm =
		uiComponent[DtoForm](new DtoForm(dto, modelName, customName))

	def apiForm(apiMethod: ApiMethod, modelName: String, customName: Option[String] = None): ApiForm = {
		val rest = project.rest.get.get(apiMethod)
		uiComponent[ApiForm](new ApiForm(rest, modelName, customName))
	}

	def save() = {
		BowerrcFile(this).save()
		JshintrcFile(this).save()
		BowerJsonFile(this).save()
		GruntJsFile(this).save()
		PackageJsonFile(this).save()
		MainLessFile(this).save()
		TranslationsJsFile(this).save()
		ApiErrorHandlerServiceJsFile(this).save()
		ApiServiceJsFile(this).save()
		ApiServiceJsFile(this, mock = true).save()
		ApiProviderJsFile(this).save()
		AppJsFile(this).save()
		IndexHtmlFile(this).save()
		// Each widget type maps to one HTML and one JS file, and both form kinds share
		// FormHtmlFile. A widget type not listed here throws a MatchError and stops the write
		// part-way.
		uiComponents.foreach {
			case component: EnumDropDown =>
				EnumDropDownJsFile(this, component).save()
				EnumDropDownHtmlFile(this, component).save()
			case component: ApiDropDown =>
				ApiDropDownHtmlFile(this, component).save()
				ApiDropDownJsFile(this, component).save()
			case component: DtoDropDown =>
				DtoDropDownHtmlFile(this, component).save()
				DtoDropDownJsFile(this, component).save()
			case component: DtoView =>
				DtoViewHtmlFile(this, component).save()
				DtoViewJsFile(this, component).save()
			case component: ApiListView =>
				ApiListViewHtmlFile(this, component).save()
				ApiListViewJsFile(this, component).save()
			case component: DtoListView =>
				DtoListViewHtmlFile(this, component).save()
				DtoListViewJsFile(this, component).save()
			case component: ListItemView =>
				ListItemViewHtmlFile(this, component).save()
				ListItemViewJsFile(this, component).save()
			case component: DtoForm =>
				FormHtmlFile(this, component).save()
				DtoFormJsFile(this, component).save()
			case component: ApiForm =>
				FormHtmlFile(this, component).save()
				ApiFormJsFile(this, component).save()
		}

		WelcomePageHtmlFile(this).save()
		WelcomePageJsFile(this).save()

		TestJshintrcFile(this).save()
		TestKarmaConfJsFile(this).save()
		WelcomePageTestJsFile(this).save()
	}

	// This block runs on construction, so these forms come first in the registry and all use the
	// model name user. The sign-out form is added whenever an authentication API exists.
	project.api.authenticationApi match {
		case Some(authenticationApi) =>
			if (authenticationApi.signUpApi.isDefined) apiForm(authenticationApi.signUpApi.get, "user")
			if (authenticationApi.signInApi.isDefined) apiForm(authenticationApi.signInApi.get, "user")
			apiForm(authenticationApi.signOutApi, "user")
		case None =>
	}
}
