/*
 * A value whose code text is None, typed as an option of unit.
 */
package eu.lornelia.dry.generator

object NONE extends Value("None", OPTION.typee(UNIT.typee()))
