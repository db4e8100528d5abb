/*
 * Declares Int as a non-nullable, sizable, comparable simple type whose default value is ZERO_INT.
 */
package eu.lornelia.dry.generator

object INT extends SimpleClass("Int", None) {

  override val isNullable: Boolean = false

  override val isSizable: Boolean = true

  override val isComparable: Boolean = true

  override val defaultValue: Some[ZERO_INT.type] = Some(ZERO_INT)
}
