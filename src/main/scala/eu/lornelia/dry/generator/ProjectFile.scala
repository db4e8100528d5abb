/*
 * Builds generated project files and writes them to disk. A ScalaFile collects imports and
 * declarations through chained calls, and adding a declaration also adds its dependencies'
 * imports. Its content then renders a package clause, a deduplicated, pruned and grouped import
 * block, and the declarations separated by blank lines. save resolves the path, has FileUtil
 * create the parent directories, and writes the content. FileUtil also deletes files recursively
 * and reads a file back as one string.
 */
package eu.lornelia.dry.generator

import java.io.{PrintWriter, BufferedReader, FileReader, File}

import eu.lornelia.dry.generator.FileUtil._

import scala.collection.mutable.ListBuffer

trait ProjectFile {

  def path: String

  def content: String

  /**
   * createFile makes the parent directories before the writer opens the file, and the text ends
   * with the newline added by println.
   */
  def save() = {
    val file = createFile(path)
    printToFile(file, content)
  }

}

case class SimpleFile(path: String, content: String) extends ProjectFile

trait ScalaFile extends ProjectFile {

  def project: Project
  def packagee: String
  def name: String

  def path = project.mainScalaPath(packagee) + "/" + name + ".scala"

  /**
   * Mutable and per instance; duplicates are kept here and removed only when content is rendered.
   */
  val imports = ListBuffer[String]()

  def importt(newImport: String): this.type = {
    imports += newImport
    this
  }

  def importt(typee: TypeDeclaration): this.type = typee.importt match {
    case Some(newImport) => importt(newImport)
    case None => this
  }

  val declarations = ListBuffer[Declaration]()

  def declaration(newDeclaration: Declaration): this.type = {
    // Dependency imports are recorded first, so callers need not import a declaration's
    // dependencies themselves.
    newDeclaration.dependsOn.foreach(importt(_))
    declarations += newDeclaration
    this
  }

  def content = {

    val groupImports = imports.toList.distinct.filter(_.endsWith("._"))

    // For "a.b._" the base is "a.b"; the file's own package is included too, so single imports
    // from it are dropped.
    val groupImportsBasicPackage = packagee :: groupImports.map(groupImport => groupImport.substring(0, groupImport.indexOf("._")))

    // With "a.b._" present, "a.b.C" is removed, but "a.b.c.D" and renaming imports containing "=>"
    // stay, because belongsToPackage accepts exactly one more segment.
    val optimizedImports = groupImports ::: imports.toList.distinct
      .filter {
      normalImport => groupImportsBasicPackage.filter(belongsToPackage(normalImport, _)).isEmpty
    }

    // Imports are sorted, bucketed by prefix ("javax" falls in "java"), and the buckets are
    // ordered java, other, scala; each bucket gets a trailing empty string that becomes a blank
    // line.
    val sortedImportsWithSpace = optimizedImports
      .sortWith(importSort(_, _))
      .groupBy { i =>
      if (i.startsWith("java")) "java"
      else if (i.startsWith("scala")) "scala"
      else "other"
    }.toList
      .sortWith(importSort(_, _))
      .map(_._2 :+ "")
      .flatten

    val importsString =
      // With no imports, only the newline after the package clause separates it from the
      // declarations.
      if (!optimizedImports.isEmpty)
        sortedImportsWithSpace
          .map(s => if (s == "") "" else "import " + s)
          .mkString("\n", "\n", "")
      else ""

    val declarationsString = declarations.toList.map(_.generate).mkString("\n\n")

    s"""package $packagee
       |$importsString
       |$declarationsString""".stripMargin
  }

  def belongsToPackage(importt: String, packagee: String) = {
    !importt.contains("=>") && importt.startsWith(packagee + ".") && !importt.substring(packagee.size + 1).contains(".")
  }

  def importSort(string1: String, string2: String): Boolean = importSort(string1.split('.').toList, string2.split('.').toList)

  // java and javax imports come first, scala imports last; within a package shorter paths come first
  def importSort(import1: List[String], import2: List[String]): Boolean = (import1, import2) match {
    case ("java" :: rest1, "java" :: rest2) => importSort(rest1, rest2)
    case ("java" :: rest1, _) => true
    case (_, "java" :: rest2) => false
    case ("javax" :: rest1, "javax" :: rest2) => importSort(rest1, rest2)
    case ("javax" :: rest1, _) => true
    case (_, "javax" :: rest2) => false
    case ("scala" :: rest1, "scala" :: rest2) => importSort(rest1, rest2)
    case ("scala" :: rest1, _) => false
    case (_, "scala" :: rest2) => true
    // Equal prefixes have been consumed, so two final segments compare alphabetically, and a path
    // that ends sooner sorts before a longer one.
    case (x1 :: Nil, x2 :: Nil) => x1 < x2
    case (_ :: Nil, _ :: _ ) => true
    case (_ :: _, _ ::  Nil) => false

    case (x1 :: rest1, x2 :: rest2) => if (x1 == x2) importSort(rest1, rest2) else x1 < x2
    case (Nil, Nil) => true

  }

  /**
   * Orders the groupBy buckets: "java" first, "scala" last, "other" in between.
   */
  def importSort(import1: (String, List[String]), import2: (String, List[String])): Boolean = (import1._1, import2._1) match {
    case ("java", "scala") => true
    case ("scala", "java") => false
    case ("scala", _) => false
    case ("java", _) => true
    case (_, "scala") => true
    case (_, "java") => false
    case _ => true
  }

}

trait TestScalaFile extends ScalaFile {

  override def path = project.testScalaPath(packagee) + "/" + name + ".scala"
}

object FileUtil {

  val DELIMITER = "/"

  def createFile(fileName: String): File = {

    // Only "/" counts as a separator; a bare name gets no directory created.
    if(fileName.contains(DELIMITER)) {
      val directoryPath = fileName.substring(0, fileName.lastIndexOf(DELIMITER))
      createDirectory(directoryPath)
    }

    println("Creating file " + fileName)
    new File(fileName)
  }

  def createDirectory(directoryPath: String): File = {
    println("Creating directory " + directoryPath)
    val directory = new File(directoryPath)
    directory.mkdirs
    directory
  }

  /**
   * Children are deleted before their directory; the first one that can't be deleted raises
   * sys.error and stops the walk.
   */
  def deleteFile(file: File) {
    if (file.isDirectory)
      deleteSubDirectories(file)

    val isDeleted = file.delete

    if (isDeleted) {
      println("File " + file.getPath + " is deleted.")
    } else {
      sys.error("File " + file.getPath + " can't be deleted.")
    }
  }

  def deleteSubDirectories(dir: File) {
    require(dir.isDirectory)
    dir.listFiles foreach deleteFile
  }

  def printToFile(file: File, content: String): Unit = {
    val printer = new PrintWriter(file)
    try {
      printer.println(content)
    } finally {
      printer.close()
    }
  }

  /**
   * Lines are joined with "\n" and no trailing newline, so a file written by printToFile reads
   * back without its final newline.
   */
  def readFile(filePath: String) = {
    val br = new BufferedReader(new FileReader(filePath))
    try {
      val sb = new StringBuilder()
      var s = br.readLine()
      var isFirst = true
      while (s != null) {
        if (isFirst)
          isFirst = false
        else
          sb.append("\n")
        sb.append(s)
        s = br.readLine()
      }
      sb.toString()
    } finally {
      br.close()
    }
  }
}
