package eu.lornelia.dry

import java.io.File
import eu.lornelia.dry.util.FileUtil

object TestDelete {

  def main(args: Array[String]): Unit = {
    // Path of this object's own source file, derived from its class name
    val modelPath = "src/main/scala/" + getClass.getName.replace('.', '/').replace("$", "") + ".scala"
    println(modelPath)
    val modelContent = FileUtil.readFile(modelPath)
    println(modelContent + "1")
    // A relative path resolves against the working directory, so run from the project root.
    val modelFile = new File(modelPath)
    // Writes the read content plus "1" back to the same source file it came from.
    FileUtil.printToFile(modelFile, modelContent + "1")
  }

}
