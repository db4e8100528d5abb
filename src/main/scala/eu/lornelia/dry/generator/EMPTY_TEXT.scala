/*
 * Single shared TEXT instance, built from the empty string.
 */
package eu.lornelia.dry.generator

object EMPTY_TEXT extends TEXT("")
