/*
 * Pairs the String simple class with quoted TEXT literals.
 */
package eu.lornelia.dry.generator

/**
 * Wraps basicValue in double quotes: hi becomes "hi".
 */
case class TEXT(basicValue: String) extends Value(s""""$basicValue"""", TEXT.typee())

object TEXT extends SimpleClass("String", None) {
  override val isSizable = true
  override val defaultValue = Some(EMPTY_TEXT)
}
