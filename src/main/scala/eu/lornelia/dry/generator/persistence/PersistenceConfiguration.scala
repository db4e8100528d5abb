/*
 * Empty trait with no members, usable only as a common type.
 */
package eu.lornelia.dry.generator.persistence

trait PersistenceConfiguration {

}
