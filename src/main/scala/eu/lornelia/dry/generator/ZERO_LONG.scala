package eu.lornelia.dry.generator

/**
 * Emits "0" without an L suffix, the same text as ZERO_INT.
 */
object ZERO_LONG extends LongValue(0l)
