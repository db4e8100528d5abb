package eu.lornelia.dry.jobs

import java.io.File

import eu.lornelia.dry.generator.FileUtil
import org.junit.Assert._

/**
 * Reads what a model's generate() wrote into the working directory, which Surefire keeps under
 * target/.
 */
object Generated {

  def read(path: String): String = {
    assertExists(path)
    FileUtil.readFile(path)
  }

  def assertContains(path: String, parts: String*): String = {
    val text = read(path)
    parts.foreach(part => assertTrue(s"$path lacks: $part", text.contains(part)))
    text
  }

  def assertExists(paths: String*): Unit =
    paths.foreach(path => assertTrue(s"$path was not written", new File(path).isFile))
}
