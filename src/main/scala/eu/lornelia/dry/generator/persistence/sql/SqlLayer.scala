/*
 * Gathers a project's SQL persistence output: one configuration, one shared generic DAO, the
 * registered Slick models and their DAOs. save writes the generic DAO, a DAO file per model, the
 * Liquibase change log and the configuration, in that order.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.persistence.{PersistenceLayer, PersistenceModel}
import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.generator.Project

import scala.collection.mutable.ListBuffer

case class SqlLayer(project: Project, logging: Logging) extends PersistenceLayer {

  val configuration: SqlConfiguration = new SqlConfiguration(this)

  val genericDao: GenericSlickDao = new GenericSlickDao(this, logging)

  private val _models: ListBuffer[SlickModel] = new ListBuffer()

  def models: List[SlickModel] = _models.toList

  /**
   * Each call adds a new model, even when the name repeats.
   */
  def model(name: String): SlickModel = {
    val newModel = new SlickModel(this, name)
    _models += newModel
    newModel
  }

  val _daos: ListBuffer[SlickDao] = new ListBuffer()

  def daos: List[SlickDao] = _daos.toList

  /**
   * Returns the DAO already built for an equal model, else creates and records one; a
   * non-SlickModel argument throws ClassCastException.
   */
  def dao(model: PersistenceModel): SlickDao = {
    daos.find(_.model == model) match {
      case Some(existingDao) => existingDao
      case None =>
        val newDao = new SlickDao(this, model.asInstanceOf[SlickModel], genericDao)
        _daos += newDao
        newDao
    }
  }

  override def save(): Unit ={
    new GenericSlickDaoFile(genericDao).save()
    models.map(_.dao).foreach(new SlickDaoFile(_).save())
    new LiquibaseChangeLogFile(this).save()
    new SqlConfigurationFile(configuration).save()
  }
}
