package eu.lornelia.dry.generator

/**
 * Refers to a class in the fixed eu.lornelia.fabut package, independent of the project.
 */
object AbstractFabutTest extends SimpleClass(name = "AbstractFabutTest", packagee = Some("eu.lornelia.fabut"))
