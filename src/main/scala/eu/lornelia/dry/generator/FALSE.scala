/*
 * Single shared BooleanValue for false, so Value receives the text "false".
 */
package eu.lornelia.dry.generator

object FALSE extends BooleanValue(false)
