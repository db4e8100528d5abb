/*
 * Declares a persistence layer contract: a package under the project's package, models, a DAO for
 * each model, a generic DAO, configuration and saving.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.Layer

trait PersistenceLayer extends Layer {

  /**
   * For example, project package "com.app" gives "com.app.persistence".
   */
  def packagee: String = s"${project.packagee}.persistence"

  def models: List[PersistenceModel]

  def model(name: String): PersistenceModel

  def daos: List[Dao]

  def dao(model: PersistenceModel): Dao

  def genericDao: GenericDao

  def configuration: PersistenceConfiguration

  /**
   * Returns Unit, so saving reports its outcome only through side effects or exceptions.
   */
  def save(): Unit
}
