/*
 * Checks how ScalaFile prunes and groups imports and lays out its content. It uses an anonymous
 * ScalaFile placed in package org.example.imports, so imports from that package count as the
 * file's own.
 */
package eu.lornelia.dry.generator

import org.junit.Assert._
import org.junit.Test

class ScalaFileTest {

  private def file(newImports: String*): ScalaFile = {
    val scalaFile = new ScalaFile {
      val project = Project("org.example", "imports")
      val packagee = "org.example.imports"
      val name = "Imports"
    }
    newImports.foreach(scalaFile.importt)
    scalaFile
  }

  private def importLines(scalaFile: ScalaFile): List[String] =
    // Skips the package line and the blank lines after it, then keeps import lines plus the blank
    // lines between groups, stopping at the first other line.
    scalaFile.content.split("\n").toList.drop(1).dropWhile(_.isEmpty).takeWhile(line => line.isEmpty || line.startsWith("import"))

  @Test
  def coveredAndRepeatedImportsAreDropped(): Unit = {
    val lines = importLines(file("a.b._", "a.b.C", "a.b.c.D", "org.example.imports.Own", "a.b._", "a.b.c.D",
      "x.{Y => Z}", "x.Y", "x._"))

    // a.b.C is covered by a.b._, Own is in the file's own package, repeats are dropped and x.Y is
    // covered by x._. a.b.c.D stays, because a wildcard covers only direct members, and the
    // renaming x.{Y => Z} stays too.
    assertEquals(Set("import a.b._", "import a.b.c.D", "import x.{Y => Z}", "import x._"), lines.toSet)
    assertEquals(4, lines.size)
  }

  @Test
  def javaImportsComeFirstAndScalaImportsLastInGroups(): Unit = {
    val lines = importLines(file("scala.util.Try", "org.b.Long.Path", "java.util.UUID", "javax.sql.DataSource",
      "org.a.B", "java.io.File"))

    // java, then javax, in one sorted group, then other packages, then scala last, with one blank
    // line between groups.
    assertEquals(List("import java.io.File", "import java.util.UUID", "import javax.sql.DataSource", "",
      "import org.a.B", "import org.b.Long.Path", "", "import scala.util.Try"), lines)
  }

  @Test
  def scalaImportsFollowTheOthersWithoutJavaImports(): Unit = {
    // Without java imports the other packages come first, whatever order the imports were added
    // in.
    assertEquals(List("import org.a.B", "", "import scala.util.Try"), importLines(file("scala.util.Try", "org.a.B")))
    assertEquals(List("import org.a.B", "", "import scala.util.Try"), importLines(file("org.a.B", "scala.util.Try")))
  }

  @Test
  def fileWithoutImportsHasNone(): Unit = {
    val scalaFile = file()
    scalaFile.declaration(new SimpleTrait("Marker", None))

    // No imports gives the package line, one blank line and the declaration, with no trailing
    // newline.
    assertEquals("package org.example.imports\n\ntrait Marker", scalaFile.content)
  }
}
