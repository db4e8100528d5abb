/*
 * Builds a Liquibase change log for a child model with one property of each kind and checks the
 * SQL column type each gets. It also checks the nullable constraint written for an optional
 * property and the foreign key written for a reference.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.persistence.sql.LiquibaseChangeLogFile
import eu.lornelia.dry.generator.{Project, Sizes}
import org.junit.Assert._
import org.junit.Test

class ColumnTypesTest {

  /**
   * The optional autoIncrement attribute lets primary key columns match too; results are keyed by
   * column name.
   */
  private def columnTypes(content: String): Map[String, String] =
    """<column(?: autoIncrement="true")? name="(\w+)" type="([^"]+)">""".r
      .findAllMatchIn(content).map(found => found.group(1) -> found.group(2)).toMap

  @Test
  def liquibaseColumnTypesFollowThePropertyTypes(): Unit = {
    val project = Project("org.example", "columns")
    val parent = project.sqlModel("Parent")
    // An int primary key still maps to BIGINT, as does the column that references it.
    val parentKey = parent.int("key").primaryKey
    val model = project.sqlModel("Child")
    model.int("id").primaryKey
    // The reference column is named parent plus the capitalised key name: parentKey.
    model.reference("parent", parentKey)
    model.int("count")
    model.long("total")
    model.double("price")
    model.enum("status", project.enumeration("Status").values("NEW"))
    model.date("day")
    model.time("at")
    model.boolean("active")
    model.uuid("token")
    model.text("tags").multiple
    model.text("code").maxSize(200)
    model.text("body").maxSize(Sizes.NORMAL_MAX)
    model.text("book").maxSize(Sizes.MEDIUM_MAX)
    model.file("icon")
    model.file("photo").maxSize(Sizes.TINY_MAX)
    model.file("film").maxSize(Sizes.NORMAL_MAX)
    model.file("archive").maxSize(Sizes.MEDIUM_MAX)
    model.text("note").optional

    val content = LiquibaseChangeLogFile(project.sql.get).content

    // Text with maxSize 200 gives VARCHAR(200), NORMAL_MAX gives MEDIUMTEXT and MEDIUM_MAX gives
    // LONGTEXT. Without a size, and for multiple or optional text, the type is VARCHAR(1024).
    // Files step from TINYBLOB without a size, through BLOB and MEDIUMBLOB, to LONGBLOB.
    assertEquals(Map("key" -> "BIGINT", "id" -> "BIGINT", "parentKey" -> "BIGINT", "count" -> "INT", "total" -> "BIGINT",
      "price" -> "DECIMAL(10,4)", "status" -> "VARCHAR(255)", "day" -> "DATE", "at" -> "TIME", "active" -> "BOOLEAN",
      "token" -> "BINARY(16)", "tags" -> "VARCHAR(1024)", "code" -> "VARCHAR(200)", "body" -> "MEDIUMTEXT",
      "book" -> "LONGTEXT", "icon" -> "TINYBLOB", "photo" -> "BLOB", "film" -> "MEDIUMBLOB", "archive" -> "LONGBLOB",
      "note" -> "VARCHAR(1024)"), columnTypes(content))
    // The nullable constraint must follow the column tag directly, with the indentation the
    // generator writes.
    assertTrue(content.contains("""<column name="note" type="VARCHAR(1024)">
                                  |                <constraints nullable="true"/>""".stripMargin))
    assertTrue(content.contains("""<addForeignKeyConstraint baseTableName="Child" baseColumnNames="parentKey""""))
    assertTrue(content.contains("""referencedTableName="Parent" referencedColumnNames="key""""))
  }
}
