package eu.lornelia.dry.util

import java.io.{BufferedReader, FileReader, PrintWriter}

object FileUtil {

  val DELIMITER: String = "/"

  /**
   * Helper method for file creation. Before creating the file it will go through the structure of the fileName name. If
   * the file is located in directories that are not created yet, it will create those directories as well. After
   * creating all required directories, it will create the file.
   *
   * Example of the fileName name is:
   * - dir1/dir2/dir3/file.extension
   *
   * @param fileName
   *   represent the name of the file and additional directories that should be created
   * @return
   *   created file
   */
  def createFile(fileName: String): java.io.File = {
    if (fileName.contains(DELIMITER)) {
      // The parent is everything before the last slash, so "dir1/dir2/file.ext" gives "dir1/dir2".
      // A name without a slash stays in the working directory.
      val directoryPath = fileName.substring(0, fileName.lastIndexOf(DELIMITER))
      createDirectory(directoryPath)
    }
    println("Creating file " + fileName)
    // This only builds the path object. The file itself is written when printToFile opens a
    // PrintWriter on it.
    new java.io.File(fileName)
  }

  /**
   * Helper method for directory creation. It will create all directories from the directoryPath.
   *
   * @param directoryPath
   *   path of the directory that is going to be created
   * @return
   *   created directory
   */
  def createDirectory(directoryPath: String): java.io.File = {
    println("Creating directory " + directoryPath)
    val directory: java.io.File = new java.io.File(directoryPath)
    directory.mkdirs()
    directory
  }

  /**
   * Helper method for deleting files and resources. If resource is file it will be deleted. If resource is directory it
   * will delete all of the subdirectories first with the file.
   *
   * @param file
   *   resource that needs to be deleted
   */
  def deleteFile(file: java.io.File) {
    if (file.isDirectory) {
      // Children go first because File.delete fails on a non-empty directory.
      deleteSubDirectories(file)
    }

    val isDeleted: Boolean = file.delete()
    if (isDeleted) {
      println("File " + file.getPath + " is deleted.")
    } else {
      // This throws a RuntimeException, so one undeletable entry stops the recursive delete
      // partway.
      sys.error("File " + file.getPath + " can't be deleted.")
    }
  }

  /**
   * Helper method for deleting subdirectories. It will loop through the subdirectories and files in given directory and
   * it will call deleteFile method to delete every one of subdirectories and files.
   *
   * @param dir
   *   directory whose subdirectories should be deleted
   */
  def deleteSubDirectories(dir: java.io.File) {
    require {
      dir.isDirectory
    }

    dir.listFiles().foreach(file => deleteFile(file))
  }

  /**
   * Helper method for file printing. It will take file info and content and it will create the file and print the
   * content into file.
   *
   * @param generatedFile
   *   file info and content
   */
  def printToFile(generatedFile: eu.lornelia.dry.util.File) {
    val file = createFile(generatedFile.path)
    // A relative path resolves against the working directory.
    printToFile(file, generatedFile.content)
  }

  /**
   * Helper method for file printing. It will take the file and content and print the content to the file.
   *
   * @param file
   *   file to be written
   * @param content
   *   content that is printed
   */
  def printToFile(file: java.io.File, content: String) {

    val printer: PrintWriter = new PrintWriter(file)
    try {
      // println adds the platform line separator, so every written file ends with one.
      printer.println(content)
    } finally {
      printer.close()
    }
  }

  /**
   * Reads the whole file, joining its lines with "\n".
   */
  def readFile(filePath: String): String = {
    val br: BufferedReader = new BufferedReader(new FileReader(filePath))
    try {
      val sb: StringBuilder = new StringBuilder
      var line: String = br.readLine
      var first: Boolean = true
      while (line != null) {
        if (first) {
          first = false
        } else {
          // The separator goes only between lines, so "a\nb\n" reads back as "a\nb", and "\r\n"
          // endings also become "\n".
          sb.append("\n")
        }
        sb.append(line)
        line = br.readLine
      }
      sb.toString
    } finally {
      br.close()
    }
  }

}

trait File {
  def path: String

  def content: String
}

case class SimpleFile(path: String, content: String) extends File
