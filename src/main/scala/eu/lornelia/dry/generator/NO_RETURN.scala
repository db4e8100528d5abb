/*
 * A value rendered as the text Unit and typed as UNIT.
 */
package eu.lornelia.dry.generator

object NO_RETURN extends Value("Unit", UNIT.typee())
