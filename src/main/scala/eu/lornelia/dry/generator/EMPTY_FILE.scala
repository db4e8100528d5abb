/*
 * A file value whose code text allocates a one-byte array.
 */
package eu.lornelia.dry.generator

object EMPTY_FILE extends FileValue("new Array[Byte](1)")
