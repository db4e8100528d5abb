/*
 * Size limits as powers of two: 256, 65536, 16777216 and 4294967296.
 */
package eu.lornelia.dry.generator

object Sizes {

  val TINY_MAX = Math.pow(2, 8).toLong

  val NORMAL_MAX = Math.pow(2, 16).toLong

  val MEDIUM_MAX = Math.pow(2, 24).toLong

  val LONG_MAX = Math.pow(2, 32).toLong
}
