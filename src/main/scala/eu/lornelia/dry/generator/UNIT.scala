/*
 * Shared singleton declaration named "Unit", built through SimpleClass with None.
 */
package eu.lornelia.dry.generator

object UNIT extends SimpleClass("Unit", None)
