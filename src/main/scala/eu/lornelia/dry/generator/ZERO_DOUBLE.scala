/*
 * Shared zero DoubleValue, whose emitted text is Double's toString of 0.0, "0.0".
 */
package eu.lornelia.dry.generator

object ZERO_DOUBLE extends DoubleValue(0.0d)
