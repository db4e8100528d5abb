/*
 * Writes a two-line TestDelete.scala, runs TestDelete.main with console output captured, and
 * checks it printed the path and then the source with "1" appended, and that the file now holds
 * that text.
 */
package eu.lornelia.dry.jobs

import java.io.ByteArrayOutputStream

import eu.lornelia.dry.TestDelete
import eu.lornelia.dry.util.FileUtil
import org.junit.Assert._
import org.junit.Test

class TestDeleteTest {

  @Test
  def testDeletePrintsItsSourceAndWritesItBackWithOneAppended(): Unit = {
    val path = "src/main/scala/eu/lornelia/dry/TestDelete.scala"
    FileUtil.printToFile(FileUtil.createFile(path), "object TestDelete\n// end")
    val out = new ByteArrayOutputStream()

    // Console.withOut redirects Console output only for this block, so the printed text lands in
    // the buffer.
    Console.withOut(out)(TestDelete.main(Array()))

    assertEquals(s"$path\nobject TestDelete\n// end1\n", out.toString)
    assertEquals("object TestDelete\n// end1", FileUtil.readFile(path))
  }
}
