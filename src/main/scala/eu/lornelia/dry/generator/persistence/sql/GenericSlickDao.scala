/*
 * Models the generated source of an abstract generic Slick DAO and the file that holds it.
 * ColumnOrdered and Column stand for Slick's lifted types so that sort's signature can refer to
 * them. GenericSlickDao adds its type parameter, its logging parent and three methods.
 * GenericSlickDaoFile adds the imports that class needs and takes its name and package from the
 * DAO.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator.persistence.{ PersistenceLayer, SortOrder, GenericDao }
import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.generator._

/**
 * Declared without a package, so the generated code uses the bare name.
 */
object ColumnOrdered extends SimpleClass("ColumnOrdered", None) {
  val T = new GenericTypeDeclaration("T")
  generic(T)
}

object Column extends SimpleClass("Column", None) {
  val T = new GenericTypeDeclaration("T")
  generic(T)
}

/**
 * Generates the abstract GenericSlickDao class.
 * @param persistence Persistence layer generator.
 */
case class GenericSlickDao(persistence: PersistenceLayer, logging: Logging)
  extends SimpleClass("GenericSlickDao", Some(persistence.packagee)) with GenericDao {

  abstractt

  val T = new GenericTypeDeclaration("T")
  generic(T)

  parent(logging)

  method(new SimpleMethod("save", UNIT.typee) {
    property("entity", T.typee)
    // The session is implicit, so generated callers can supply it from scope.
    property("session", SLICK_SESSION.typee).implicitt
  })

  method(new SimpleMethod("update", UNIT.typee) {
    property("entity", T.typee)
    property("session", SLICK_SESSION.typee).implicitt
  })

  method(new SimpleMethod("sort", ColumnOrdered.typee(T.typee)) {
    // sort declares T again as its own type parameter, separate from the class's T.
    generic(T)
    property("column", Column.typee(T.typee))
    property("order", SortOrder.typee)

    // Both branches call nullsFirst, so null values sort first in ascending and in descending
    // order.
    override val value: Option[String] = Some("""order match {
        |    case SortOrder.ASC => column.asc.nullsFirst
        |    case SortOrder.DESC => column.desc.nullsFirst
        |  }""".stripMargin)
  })
}

case class GenericSlickDaoFile(genericSlickDao: GenericSlickDao) extends ScalaFile {
  val project = genericSlickDao.persistence.project

  importt(genericSlickDao.logging)

  importt(SLICK_SESSION)

  // The wildcard import brings Slick's Column and ColumnOrdered into scope for sort's signature.
  importt(s"scala.slick.lifted._")

  declaration(genericSlickDao)

  /**
   * The file name and package both come from the DAO, so they match the class it declares.
   */
  override def name: String = genericSlickDao.name

  override def packagee: String = genericSlickDao.persistence.packagee
}
