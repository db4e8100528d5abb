/*
 * Minimal concrete Property recording its owner, name and reassignable type.
 */
package eu.lornelia.dry.generator

case class SimpleProperty(belongsTo: Properties, basicName: String, var typee: Type) extends Property
