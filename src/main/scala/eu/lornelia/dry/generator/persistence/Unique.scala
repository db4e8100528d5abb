/*
 * Pairs a group of persistence properties with an associated service error.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.service.Error

case class Unique(properties: List[PersistenceProperty], error: Error)
