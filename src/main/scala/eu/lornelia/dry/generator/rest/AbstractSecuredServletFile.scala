/*
 * Wraps the generated servlet in a Scala file, taking its package and name from the servlet and
 * adding the imports that its body text uses.
 */
package eu.lornelia.dry.generator.rest

import eu.lornelia.dry.generator._

case class AbstractSecuredServletFile(abstractSecuredServlet: AbstractSecuredServlet) extends ScalaFile {
  val project = abstractSecuredServlet.webLayer.project
  /**
   * Always Some here, because AbstractSecuredServlet passes Some(webLayer.packagee).
   */
  val packagee = abstractSecuredServlet.packagee.get
  val name = abstractSecuredServlet.name

  importt("java.util._")
  // Uses the sql layer's package when present, otherwise the noSql one. head throws when both are
  // absent.
  importt(List(project.sql, project.noSql).flatten.head.packagee + "._")
  importt(project.util.packagee + "._")
  importt(DATE)
  importt("org.json4s._")
  importt("org.scalatra._")
  importt("sun.misc.BASE64Encoder")
  importt(project.api.packagee + "._")

  declaration(abstractSecuredServlet)
}
