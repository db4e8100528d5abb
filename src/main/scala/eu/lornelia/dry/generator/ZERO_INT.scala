/*
 * Shared zero IntValue, emitting "0" with no suffix, typed INT.
 */
package eu.lornelia.dry.generator

object ZERO_INT extends IntValue(0)
