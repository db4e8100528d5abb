/*
 * Contract a persistence backend implements: it supplies the session type and each DAO's source
 * text, while DAO file paths are shared.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.TypeDeclaration

trait PersistenceGenerator {

  def sessionType: TypeDeclaration

  /**
   * The path is the persistence package's main Scala directory plus the DAO name and .scala.
   */
  def daoPath(dao: Dao): String = {
    val project = dao.persistence.project
    val daoTargetPackage = dao.persistence.packagee
    s"${project.mainScalaPath(daoTargetPackage)}/${dao.name}.scala"
  }

  def daoContent(dao: Dao): String

}
