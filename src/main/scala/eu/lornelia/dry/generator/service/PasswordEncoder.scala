/*
 * Generates source for a PasswordEncoder class in the service layer's package. PasswordEncoder
 * holds the class body as text, and PasswordEncoderFile wraps that class in a Scala file with the
 * imports the body needs.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.{Project, ScalaFile, SimpleClass}

case class PasswordEncoder(services: ServiceLayer) extends SimpleClass("PasswordEncoder", Some(services.packagee)) {
  val project: Project = services.project

  /**
   * The body is emitted verbatim. Its encode appends the salt in braces ("pw" with salt 7 becomes
   * "pw{7}") and hashes with SHA-256. It then writes each byte as two hex digits, padding a lone
   * digit, so 0x0a becomes "0a".
   */
  override val value: Option[String] = Some("""{
       |
       |  def md = MessageDigest.getInstance("SHA-256")
       |  lazy val ha = new BASE64Encoder()
       |
       |  def encode(string: String, salt: Object): String = {
       |
       |    val saltedPassword: String = string + "{" + salt.toString + "}"
       |
       |    val hash = md.digest(saltedPassword.getBytes("UTF-8"))
       |    val hexString = new StringBuffer()
       |
       |    for (b <- hash) {
       |      val hex = Integer.toHexString(0xff & b)
       |      if (hex.length() == 1) hexString.append('0')
       |      hexString.append(hex)
       |    }
       |
       |    hexString.toString
       |  }
       |
       |  def isValid(encoded: String, string: String, salt: Object): Boolean = {
       |    encoded != null && MessageDigest.isEqual(encode(string, salt).getBytes("UTF-8"), encoded.getBytes("UTF-8"))
       |  }
       |
       |}""".stripMargin)
}

case class PasswordEncoderFile(passwordEncoder: PasswordEncoder) extends ScalaFile {
  val project = passwordEncoder.services.project
  val name = passwordEncoder.name
  val packagee = passwordEncoder.packagee.get

  importt("java.security.MessageDigest")
  importt("sun.misc.BASE64Encoder")
  declaration(passwordEncoder)
}
