/*
 * Describes the non-nullable Boolean simple class, defaulting to FALSE.
 */
package eu.lornelia.dry.generator

object BOOLEAN extends SimpleClass("Boolean", None) {
  override val isNullable = false
  override val defaultValue = Some(FALSE)
}
