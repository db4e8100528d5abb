/*
 * Single shared BooleanValue for true, so Value receives the text "true".
 */
package eu.lornelia.dry.generator

object TRUE extends BooleanValue(true)
