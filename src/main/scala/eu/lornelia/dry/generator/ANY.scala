/*
 * Shared singleton declaration named "Any", built through SimpleClass with None.
 */
package eu.lornelia.dry.generator

object ANY extends SimpleClass("Any", None)
