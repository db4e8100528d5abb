/*
 * Describes Double as non-nullable, sizable, comparable simple class defaulting to ZERO_DOUBLE.
 */
package eu.lornelia.dry.generator

object DOUBLE extends SimpleClass("Double", None) {
  override val isNullable = false
  override val isSizable = true
  override val isComparable = true
  override val defaultValue = Some(ZERO_DOUBLE)
}
