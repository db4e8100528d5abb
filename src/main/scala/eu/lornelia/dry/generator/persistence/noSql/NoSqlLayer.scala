/*
 * Builds a Cassandra-backed persistence layer: it registers models, hands out one cached DAO per
 * model, and on save writes a generic DAO file, a DAO file for each registered model and a
 * configuration file. Models and DAOs are kept in mutable buffers and returned as list snapshots.
 */
package eu.lornelia.dry.generator.persistence.noSql

import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.generator.{Project, SimpleClass, persistence}

import scala.collection.mutable.ListBuffer

object CASSANDRA_SESSION extends SimpleClass ("CassandraSession", packagee = Some("com.datastax.driver.core")) {
  /**
   * Renames the driver type on import, e.g. "import com.datastax.driver.core.{Session =>
   * CassandraSession}".
   */
  override val importt: Option[String] = packagee.map(packagee => s"$packagee.{Session => $name}") }

case class NoSqlLayer(override val project: Project, logging: Logging) extends persistence.PersistenceLayer {

  override val genericDao = new GenericCassandraDao(this, logging)
  override val configuration = new NoSqlConfiguration(this, logging)

  private val _models = ListBuffer[CassandraModel]()
  val _daos = ListBuffer[CassandraDao]()

  override def models = _models.toList
  override def model(name: String) = {
    val newModel = CassandraModel(this, name)
    _models += newModel
    newModel
  }

  override def daos: List[CassandraDao] = _daos.toList
  /**
   * Reuses a DAO whose model is equal; otherwise the model is cast, so a non-Cassandra model
   * throws ClassCastException.
   */
  override def dao(model: persistence.PersistenceModel): CassandraDao = daos.find(_.model == model) match {
    case Some(existingDao) => existingDao
    case None => {
      val newDao = new CassandraDao(this, model.asInstanceOf[CassandraModel], genericDao)
      _daos += newDao
      newDao
    }
  }

  override def save() {
    new GenericCassandraDaoFile(new GenericCassandraDao(this, logging)).save
    models.map(_.dao).foreach(dao => new CassandraDaoFile(dao).save)
    new NoSqlConfigurationFile(configuration).save
  }

}
