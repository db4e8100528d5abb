/*
 * Describes a MailSender class in the service layer's package through the generator's DSL, and
 * emits its source. Building a MailSender declares four SMTP settings through
 * project.projectProperty, adds fields with the same names, and adds a templated sendEmail method.
 * MailSenderFile then wraps the class with the commons-mail and Try imports its body needs.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.util.Logging

case class MailSender(services: ServiceLayer, logging: Logging) extends SimpleClass("MailSender", Some(services.packagee)) {

  val project = services.project

  /**
   * Each string is both a project property key and a field name, and is also interpolated into the
   * sendEmail body, so renaming one changes all three uses.
   */
  val smtpUrl = "smtpUrl"
  val smtpPort = "smtpPort"
  val smtpUserName = "smtpUserName"
  val smtpPassword = "smtpPassword"

  project.projectProperty(smtpUrl, "smtp.url", "localhost", "localhost")
  project.projectProperty(smtpPort, "smtp.port", "8082", "8082")
  project.projectProperty(smtpUserName, "smtp.username", "", "")
  project.projectProperty(smtpPassword, "smtp.password", "", "")

  parent(logging)

  text(smtpUrl)
  int(smtpPort)
  text(smtpUserName)
  text(smtpPassword)

  method(new SimpleMethod("sendEmail", TRY.typee(UNIT.typee())) {

    text("toAddress")
    text("toName")
    text("fromAddress")
    text("fromName")
    text("subject")
    text("content")

    // The template inserts field names, not their values, so the generated code reads the fields.
    // A failure in send is returned as a Failure instead of being thrown.
    override val value: Option[String] = Some(
      s"""Try {
        |
        |    val email = new HtmlEmail()
        |    email.setHostName($smtpUrl)
        |    email.setSmtpPort($smtpPort)
        |    email.setAuthentication($smtpUserName, $smtpPassword)
        |
        |    email.addTo(toAddress, toName)
        |    email.setFrom(fromAddress, fromName)
        |    email.setSubject(subject)
        |    email.setCharset("UTF-8")
        |    email.setHtmlMsg(content)
        |
        |    email.send()
        |    logger.trace("Email successfully sent")
        |  }""".stripMargin)
  })
}

case class MailSenderFile(mailSender: MailSender) extends ScalaFile {

  val project: Project = mailSender.services.project
  val name = mailSender.name
  /**
   * The .get cannot fail, because MailSender always passes Some(services.packagee) to its parent.
   */
  val packagee = mailSender.packagee.get

  importt("org.apache.commons.mail.HtmlEmail")
  importt("scala.util.Try")

  declaration(mailSender)

}
