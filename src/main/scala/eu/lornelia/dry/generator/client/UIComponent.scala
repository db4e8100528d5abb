/*
 * Base contract for generated widgets: each one supplies a name and its translation pairs, and
 * derives its HTML element name and its translation keys from them.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.util.StringUtil

trait UIComponent {

	def name: String

	def translatable: Map[String, String]

	def htmlComponentName = StringUtil.splitCamelCase(name, "-").toLowerCase

	/**
	 * Only the property name is split at camel case; the component name is just upper-cased.
	 * Component userForm therefore yields the prefix USERFORM_, and the variants below add
	 * _MINLENGTH, _MAXLENGTH or _REQUIRED.
	 */
	def propertyTranslationKey(propertyName: String) = s"${name.toUpperCase}_${StringUtil.splitCamelCase(propertyName, "_").toUpperCase}"

	def propertyTranslationKeyMinLength(propertyName: String) = s"${name.toUpperCase}_${StringUtil.splitCamelCase(propertyName, "_").toUpperCase}_MINLENGTH"

	def propertyTranslationKeyMaxLength(propertyName: String) = s"${name.toUpperCase}_${StringUtil.splitCamelCase(propertyName, "_").toUpperCase}_MAXLENGTH"

	def propertyTranslationKeyRequired(propertyName: String) = s"${name.toUpperCase}_${StringUtil.splitCamelCase(propertyName, "_").toUpperCase}_REQUIRED"
}
