/*
 * Wraps another value's code text in Some(...), typing it as an option of that value's type.
 */
package eu.lornelia.dry.generator

case class SOME(wrappedValue: Value) extends Value(s"Some(${wrappedValue.value})", OPTION.typee(wrappedValue.typee))
