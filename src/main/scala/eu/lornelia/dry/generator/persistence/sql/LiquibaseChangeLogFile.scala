/*
 * Builds a Liquibase XML changelog from the models of an SqlLayer, written as a single changeSet
 * with id 1. content first renders one createTable block per model, each followed by that table's
 * unique constraints, and only then one foreign-key section per model. convertType picks each
 * column's SQL type from the property's declaration and basic type, using maxSize to choose among
 * blob and text sizes.
 */
package eu.lornelia.dry.generator.persistence.sql

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.persistence.{ PersistenceModel, PersistenceProperty }

case class LiquibaseChangeLogFile(slickPersistence: SqlLayer) extends ProjectFile {
  override def path: String = "src/main/resources/META-INF/db/db-changelog.xml"

  /**
   * Foreign keys are emitted after every table so that a constraint can point at a table that
   * appears later in the models list.
   */
  override def content: String =
    s"""<?xml version="1.0" encoding="UTF-8" ?>
       |
       |<databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
       |                   xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       |                   xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-2.0.xsd">
       |
       |    <changeSet id="1" author="generator">
       |
       |${slickPersistence.models.map(createTable).mkString("\n\n")}
       |
       |${createForeignKeys(slickPersistence.models).mkString("\n")}
       |    </changeSet>
       |
       |</databaseChangeLog>""".stripMargin

  private def createTable(persistenceModel: PersistenceModel): String =
    s"""        <createTable tableName="${persistenceModel.name}">
			 |${createColumns(persistenceModel).mkString("\n")}
       |        </createTable>
       |
       |${createUniqueConstraint(persistenceModel).mkString("\n")}""".stripMargin

  private def createColumns(persistenceModel: PersistenceModel): List[String] =
    persistenceModel.properties.map { column =>
      // Primary-key columns get both autoIncrement and primaryKey="true"; nullable is written
      // straight from the property's Boolean as true or false.
      s"""            <column${if (column.isPrimaryKey) " autoIncrement=\"true\"" else ""} name="${column.name}" type="${convertType(column)}">
			 |                <constraints nullable="${column.nullable}"${if (column.isPrimaryKey) " primaryKey=\"true\"" else ""}/>
       |            </column>""".stripMargin
    }

  private def convertType(column: PersistenceProperty): String =
    (column.typee.declaration, column.basicType) match {
      case (LIST, _)                                                            => "VARCHAR(1024)"
      case (_, INT) if column.isPrimaryKey || column.reference.isDefined        => "BIGINT"
      case (_, LONG)                                                            => "BIGINT"
      case (_, INT)                                                             => "INT"
      case (_, DOUBLE)                                                          => "DECIMAL(10,4)"
      case (_, _: EnumerationTypeDeclaration)                                   => "VARCHAR(255)"
      case (_, DATE)                                                            => "DATE"
      case (_, TIME)                                                            => "TIME"
      case (_, BOOLEAN)                                                         => "BOOLEAN"
      // Slick's MySQL driver stores java.util.UUID columns as 16 bytes.
      case (_, UUID)                                                            => "BINARY(16)"
      // FILE and TEXT cases call maxSize.get, so these columns must carry a maxSize or a
      // NoSuchElementException is thrown. The bounds are strict: a size equal to TINY_MAX falls
      // through to BLOB.
      case (_, FILE) if column.maxSize.get < Sizes.TINY_MAX                     => "TINYBLOB"
      case (_, FILE) if column.maxSize.get < Sizes.NORMAL_MAX                   => "BLOB"
      case (_, FILE) if column.maxSize.get < Sizes.MEDIUM_MAX                   => "MEDIUMBLOB"
      case (_, FILE)                                                            => "LONGBLOB"
      // Short text keeps its exact length, e.g. maxSize 200 gives VARCHAR(200).
      case (_, TEXT) if column.maxSize.get < Sizes.NORMAL_MAX                   => s"VARCHAR(${column.maxSize.get})"
      case (_, TEXT) if column.maxSize.get < Sizes.MEDIUM_MAX                   => "MEDIUMTEXT"
      case (_, TEXT)                                                            => "LONGTEXT"
    }

  private def createForeignKeys(models: List[PersistenceModel]): List[String] =
    // Yields one string per model even without reference columns; such a model produces only its
    // comment header and an empty line.
    models.map { persistence =>
      val foreignKeys = persistence.referenceColumns.map { column =>
        val tableName           = column.belongsTo.name
        val columnName          = column.name
        val referenceColumnName = column.reference.get.name
        val referenceTableName  = column.reference.get.belongsTo.name

        // The constraint name joins base table.column and referenced table.column, e.g.
        // FK_order.customerId_customer.id.
        s"""        <addForeignKeyConstraint baseTableName="$tableName" baseColumnNames="$columnName"
       |                                 constraintName="FK_${tableName}.${columnName}_${referenceTableName}.${referenceColumnName}"
       |                                 referencedTableName="$referenceTableName" referencedColumnNames="$referenceColumnName"
       |                                 deferrable="false" initiallyDeferred="false" onDelete="NO ACTION"
       |                                 onUpdate="NO ACTION"/>""".stripMargin
      }
      s"""        <!-- ${persistence.name.toUpperCase} -->\n${foreignKeys.mkString("\n")}"""
    }

  private def createUniqueConstraint(persistenceModel: PersistenceModel): List[String] =
    persistenceModel.uniques.map { unique =>
      // A unique over several properties becomes one constraint with a comma-separated columnNames
      // list.
      s"""        <addUniqueConstraint tableName="${persistenceModel.name}" columnNames="${unique.properties.map(_.name).mkString(", ")}"></addUniqueConstraint>"""
    }

}
