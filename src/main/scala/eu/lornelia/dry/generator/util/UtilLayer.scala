package eu.lornelia.dry.generator.util

import eu.lornelia.dry.generator.{Layer, Project}

/**
 * The logging traits and the exceptions of the generated project, in its util package.
 */
case class UtilLayer(project: Project) extends Layer {

  val packagee: String = s"${project.packagee}.util"

  // DefaultLogger extends the logger and Logging names the default logger, so the order matters.
  val logger: Logger = Logger(this)
  val defaultLogger: DefaultLogger = DefaultLogger(this)
  val logging: Logging = Logging(this)

  def save(): Unit = {
    LoggerFile(this).save()
    ExceptionsFile(this).save()
  }
}
