/*
 * Checks how Slick and Cassandra models map property types to stored types, and the Scala source
 * strings that convert values each way. convertToInternal returns the stored Type.
 * convertToInternalType and convertFromInternalType return an expression over the given variable
 * name. persistableTypeToDataType gives the Cassandra column type.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.persistence.sql.{BLOB, DATE_SQL, TIME_SQL}
import org.junit.Assert._
import org.junit.Test

class ConversionsTest {

  /**
   * A single project backs both models, and the fields are only read by the tests.
   */
  private val project = Project("org.example", "conversions")
  private val status = project.enumeration("Status").values("NEW", "DONE").typee
  private val slick = project.sqlModel("Row")
  private val cassandra = project.noSqlModel("Event")
  private val texts = LIST.typee(TEXT.typee)
  private val statuses = LIST.typee(status)

  @Test
  def slickStoresListsEnumsTimesAndFilesAsColumnTypes(): Unit = {
    // In Slick, lists and enums are stored as text, files as BLOB and dates as DATE_SQL. Option
    // keeps its wrapper around TIME_SQL, and UUID is stored unchanged.
    assertEquals(TEXT.typee, slick.convertToInternal(texts))
    assertEquals(TEXT.typee, slick.convertToInternal(status))
    assertEquals(Type(BLOB), slick.convertToInternal(FILE.typee))
    assertEquals(Type(DATE_SQL), slick.convertToInternal(DATE.typee))
    assertEquals(OPTION.typee(Type(TIME_SQL)), slick.convertToInternal(OPTION.typee(TIME.typee)))
    assertEquals(UUID.typee, slick.convertToInternal(UUID.typee))

    // Lists are joined with "|", so List("a", "b") is stored as "a|b". Enum lists are first mapped
    // to their names.
    assertEquals("""x.mkString("|")""", slick.convertToInternalType(texts, "x", TEXT.typee))
    // The literal Nil becomes the empty text value instead of a mkString call.
    assertEquals(EMPTY_TEXT.value, slick.convertToInternalType(statuses, "Nil", TEXT.typee))
    assertEquals("""x.map(_.name).mkString("|")""", slick.convertToInternalType(statuses, "x", TEXT.typee))
    assertEquals("x.name", slick.convertToInternalType(status, "x", TEXT.typee))
    // Joda values go to java.sql types through their epoch millis.
    assertEquals("new java.sql.Timestamp(x.getMillis)", slick.convertToInternalType(TIME.typee, "x", Type(TIME_SQL)))
    assertEquals("new java.sql.Date(x.getMillis)", slick.convertToInternalType(DATE.typee, "x", Type(DATE_SQL)))
    assertEquals("new javax.sql.rowset.serial.SerialBlob(x)", slick.convertToInternalType(FILE.typee, "x", Type(BLOB)))
    // For Option, the conversion moves inside map with the variable value; the literal None is
    // kept as it is.
    assertEquals("x.map(value => new java.sql.Date(value.getMillis))",
      slick.convertToInternalType(OPTION.typee(DATE.typee), "x", OPTION.typee(Type(DATE_SQL))))
    assertEquals("None", slick.convertToInternalType(OPTION.typee(DATE.typee), "None", OPTION.typee(Type(DATE_SQL))))

    // Reading back, an empty string gives Nil, and otherwise it is split on '|': "a|b" gives
    // List("a", "b").
    assertEquals("if (x.isEmpty) Nil else x.split('|').toList", slick.convertFromInternalType(TEXT.typee, "x", texts))
    assertEquals("if (x.isEmpty) Nil else x.split('|').map(Status.withName(_)).toList",
      slick.convertFromInternalType(TEXT.typee, "x", statuses))
    // Enums are restored from their stored name with withName.
    assertEquals("Status.withName(x)", slick.convertFromInternalType(TEXT.typee, "x", status))
    assertEquals("new org.joda.time.DateTime(x)", slick.convertFromInternalType(Type(TIME_SQL), "x", TIME.typee))
    // java.sql.Blob.getBytes counts positions from 1, so this reads the whole blob.
    assertEquals("x.getBytes(1,x.length.toInt)", slick.convertFromInternalType(Type(BLOB), "x", FILE.typee))
    // When both types are the same, the variable is returned unchanged.
    assertEquals("x", slick.convertFromInternalType(INT.typee, "x", INT.typee))
  }

  @Test
  def cassandraStoresDatesAndTimesAsEpochMillis(): Unit = {
    // Cassandra stores dates and times as long epoch millis; lists and enums are stored as text,
    // as in Slick.
    assertEquals(LONG.typee, cassandra.convertToInternal(DATE.typee))
    assertEquals(LONG.typee, cassandra.convertToInternal(TIME.typee))
    assertEquals(TEXT.typee, cassandra.convertToInternal(statuses))
    assertEquals(TEXT.typee, cassandra.convertToInternal(status))

    assertEquals("x.getMillis", cassandra.convertToInternalType(DATE.typee, "x", LONG.typee))
    assertEquals(EMPTY_TEXT.value, cassandra.convertToInternalType(texts, "Nil", TEXT.typee))
    // NIL, like an empty list literal, becomes the empty text value.
    assertEquals(EMPTY_TEXT.value, cassandra.convertToInternalType(NIL.typee, "Nil", TEXT.typee))
    assertEquals("if (x.isEmpty) Nil else x.split('|').toList", cassandra.convertFromInternalType(TEXT.typee, "x", texts))
    assertEquals("""x.map(_.name).mkString("|")""", cassandra.convertToInternalType(statuses, "x", TEXT.typee))
    // Millis are read back as a DateTime in UTC.
    assertEquals("new org.joda.time.DateTime(x, DateTimeZone.UTC)", cassandra.convertFromInternalType(LONG.typee, "x", DATE.typee))
    assertEquals("Status.withName(x)", cassandra.convertFromInternalType(TEXT.typee, "x", status))

    // Option is unwrapped before the DataType is chosen, so an optional date is bigint; Double
    // maps to cdouble.
    assertEquals("DataType.bigint", cassandra.persistableTypeToDataType(OPTION.typee(DATE.typee)))
    assertEquals("DataType.bigint", cassandra.persistableTypeToDataType(TIME.typee))
    assertEquals("DataType.uuid", cassandra.persistableTypeToDataType(UUID.typee))
    assertEquals("DataType.text", cassandra.persistableTypeToDataType(status))
    assertEquals("DataType.cdouble", cassandra.persistableTypeToDataType(DOUBLE.typee))
  }
}
