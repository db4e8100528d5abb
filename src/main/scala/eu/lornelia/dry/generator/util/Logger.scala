/*
 * Models a logging utility that the generator emits into a generated project's util package. The
 * Logger trait body is literal source: level-guarded error/warn/info/debug/trace methods that
 * forward to an SLF4J logger. DefaultLogger extends that trait and supplies its protected
 * slf4jLogger member, and the Logging trait creates a DefaultLogger for each class. LoggerFile
 * places all three declarations in one file.
 */
package eu.lornelia.dry.generator.util

import eu.lornelia.dry.generator.{ScalaFile, SimpleClass, SimpleTrait, Project}

object Slf4jLogger extends SimpleClass(name = "Slf4jLogger", packagee = Some("org.slf4j")) {
  /**
   * Renames the imported SLF4J type, producing "org.slf4j.{Logger => Slf4jLogger}", so generated
   * code can refer to it next to the generated Logger trait without a name clash.
   */
  override val importt: Option[String] = packagee.map(p => s"$p.{Logger => $name}")
}

/**
 * Messages are by-name and checked with isXEnabled, so a message string is only built when its
 * level is on.
 */
case class Logger(utilLayer: UtilLayer) extends SimpleTrait(name = "Logger", packagee = Some(utilLayer.packagee)) {

  // @formatter:off
  override val value: Option[String] = Some(s"""{
       |
       |  protected val slf4jLogger: ${ Slf4jLogger.name }
       |
       |  def error(msg: => String) {
       |    if (slf4jLogger.isErrorEnabled) slf4jLogger.error(msg)
       |  }
       |
       |  def error(msg: => String, t: Throwable) {
       |    if (slf4jLogger.isErrorEnabled) slf4jLogger.error(msg, t)
       |  }
       |
       |  def warn(msg: => String) {
       |    if (slf4jLogger.isWarnEnabled) slf4jLogger.warn(msg)
       |  }
       |
       |  def warn(msg: => String, t: Throwable) {
       |    if (slf4jLogger.isWarnEnabled) slf4jLogger.warn(msg, t)
       |  }
       |
       |  def info(msg: => String) {
       |    if (slf4jLogger.isInfoEnabled) slf4jLogger.info(msg)
       |  }
       |
       |  def info(msg: => String, t: Throwable) {
       |    if (slf4jLogger.isInfoEnabled) slf4jLogger.info(msg, t)
       |  }
       |
       |  def debug(msg: => String) {
       |    if (slf4jLogger.isDebugEnabled) slf4jLogger.debug(msg)
       |  }
       |
       |  def debug(msg: => String, t: Throwable) {
       |    if (slf4jLogger.isDebugEnabled) slf4jLogger.debug(msg, t)
       |  }
       |
       |  def trace(msg: => String) {
       |    if (slf4jLogger.isTraceEnabled) slf4jLogger.trace(msg)
       |  }
       |
       |  def trace(msg: => String, t: Throwable) {
       |    if (slf4jLogger.isTraceEnabled) slf4jLogger.trace(msg, t)
       |  }
       |}""")
  // @formatter:on

}

/**
 * The lazy val builds the logger on first use. The unqualified LoggerFactory resolves through
 * LoggerFile's import.
 */
case class Logging(utilLayer: UtilLayer) extends SimpleTrait(name = "Logging", packagee = Some(utilLayer.packagee)) {

  // @formatter:off
  override val value: Option[String] = Some(s"""{
       |  protected lazy val logger = new ${ utilLayer.defaultLogger.name }(LoggerFactory.getLogger(this.getClass))
       |}""".stripMargin)
  // @formatter:on

}

case class DefaultLogger(utilLayer: UtilLayer) extends SimpleClass(name = "DefaultLogger", packagee = Some(utilLayer.packagee)) {
  // Protected to match the abstract slf4jLogger member in the Logger body.
  property("slf4jLogger", Slf4jLogger.typee()).protectedd

  parent(utilLayer.logger)
}

case class LoggerFile(utilLayer: UtilLayer) extends ScalaFile {
  val project: Project = utilLayer.project
  override val packagee: String = utilLayer.packagee
  /**
   * The file is named after the Logger trait.
   */
  override val name: String = utilLayer.logger.name

  importt("org.slf4j.LoggerFactory")

  declaration(utilLayer.logger)
  declaration(utilLayer.defaultLogger)
  declaration(utilLayer.logging)
}
