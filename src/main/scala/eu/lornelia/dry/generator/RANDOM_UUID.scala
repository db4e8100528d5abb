/*
 * Emits the call text UUID.randomUUID() typed UUID, rather than a fixed UUID literal.
 */
package eu.lornelia.dry.generator

object RANDOM_UUID extends UuidValue("UUID.randomUUID()")
