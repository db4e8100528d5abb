/*
 * Marker trait for a generic DAO class; adds nothing to Class.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.Class

trait GenericDao extends Class
