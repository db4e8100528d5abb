/*
 * A value whose code text is Nil, typed as a list of unit.
 */
package eu.lornelia.dry.generator

object NIL extends Value("Nil", LIST.typee(UNIT.typee()))
