/*
 * Declares Long as a non-nullable, sizable, comparable simple type whose default value is
 * ZERO_LONG.
 */
package eu.lornelia.dry.generator

object LONG extends SimpleClass("Long", None) {

  override val isNullable: Boolean = false

  override val isSizable: Boolean = true

  override val isComparable: Boolean = true

  override val defaultValue: Some[ZERO_LONG.type] = Some(ZERO_LONG)
}
