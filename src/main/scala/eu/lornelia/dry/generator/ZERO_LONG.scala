package eu.lornelia.dry.generator

/**
 * Emits "0L", with the L suffix that LongValue adds, unlike ZERO_INT's "0".
 */
object ZERO_LONG extends LongValue(0L)
