package eu.lornelia.dry.generator

/**
 * Refers to a trait in the fixed eu.lornelia.fabut package, independent of the project.
 */
object IFabutRepositoryTest extends SimpleTrait(name = "IFabutRepositoryTest", packagee = Some("eu.lornelia.fabut"))
