package eu.lornelia.dry.generator

/**
 * Imported by Class and GenericTypeDeclaration; it holds no conversions.
 */
object Implicits
