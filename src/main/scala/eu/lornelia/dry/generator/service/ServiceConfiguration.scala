/*
 * Generates the source text of a Scala trait named ServiceConfiguration in the services package.
 * Each optional component (mail sender, password encoder, secured service, Hazelcast event bus)
 * yields a fragment of abstract setting defs plus lazy wiring, or an empty string when absent. The
 * value then joins these fragments with one lazy val per service.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.persistence.noSql.NoSqlLayer
import eu.lornelia.dry.generator.persistence.sql.SqlLayer
import eu.lornelia.dry.generator.SimpleTrait
import eu.lornelia.dry.util.StringUtil

case class ServiceConfiguration(services: ServiceLayer, slickPersistence: Option[SqlLayer], cassandraPersistence: Option[NoSqlLayer])
  extends SimpleTrait("ServiceConfiguration", Some(services.packagee)) {

  // Each defined persistence layer's configuration goes to parent, the Slick one before the
  // Cassandra one; with neither, nothing is added.
  if (slickPersistence.isDefined) parent(slickPersistence.get.configuration)
  if (cassandraPersistence.isDefined) parent(cassandraPersistence.get.configuration)

  val mailSenderCode = {
    services.mailSender match {
      case Some(mailSender) =>
        // The constructor call passes the members the defs above declare; smtpPort.toInt throws on
        // a non-numeric port when the lazy val is first read.
        s"""
         |  def ${mailSender.smtpUrl}:String
         |  def ${mailSender.smtpPort}:String
         |  def ${mailSender.smtpUserName}:String
         |  def ${mailSender.smtpPassword}:String
         |  lazy val ${StringUtil.decapitalize(mailSender.name)} = new ${mailSender.name}(${mailSender.smtpUrl}, ${mailSender.smtpPort}.toInt, ${mailSender.smtpUserName}, ${mailSender.smtpPassword})
         |""".stripMargin
      case _ => ""
    }
  }

  /**
   * Constructor arguments are the secured service's property names joined by ", ", so properties a
   * and b give new X(a, b).
   */
  val securedServiceCode = {
    services.securedService match {
      case Some(securedService) =>
        s"""
         |  def ${securedService.appEmail}:String
         |  def ${securedService.appName}:String
         |  def ${securedService.appUrl}:String
         |  lazy val ${StringUtil.decapitalize(securedService.name)}: ${securedService.name} = new ${securedService.name}(${securedService.properties.map(property => s"${property.name}").mkString(", ")})
         |""".stripMargin
      case _ => ""
    }
  }

  val hazelCastCode = {
    // fold yields "" when there is no event bus, so the fragment simply vanishes from value.
    services._eventBus.fold[String]("") {
      eventBus =>
        // The group name and password are set on the Config before the lazy Hazelcast instance is
        // created from it.
        s"""
     |  def ${eventBus.hazelcastGroupName}:String
     |  def ${eventBus.hazelcastGroupPassword}:String
     |  val hazelCastConfig = new Config()
     |  hazelCastConfig.getGroupConfig.setName(${eventBus.hazelcastGroupName}).setPassword(${eventBus.hazelcastGroupPassword})
     |  lazy val hazelcast = Hazelcast.newHazelcastInstance(hazelCastConfig)
     |  lazy val eventBus = new EventBus(${eventBus.properties.map(property => s"${property.name}").mkString(", ")})
     |""".stripMargin
    }
  }

  val passwordEncoderCode = {
    services.passwordEncoder match {
      case Some(passwordEncoder) =>
        s"""
         |  lazy val ${StringUtil.decapitalize(passwordEncoder.name)} = new ${passwordEncoder.name}
         |""".stripMargin
      case _ => ""
    }
  }

  /**
   * Fragments appear in the order mail, encoder, secured, Hazelcast. Services are joined with a
   * newline plus two spaces for indentation, so a UserService with property userRepo gives lazy
   * val userService: UserService = new UserService(userRepo).
   */
  override val value: Option[String] = Some(
    s"""{
      |$mailSenderCode$passwordEncoderCode$securedServiceCode$hazelCastCode
      |  //services
      |  ${services.services.map(service => s"lazy val ${StringUtil.decapitalize(service.name)}: ${service.name} = new ${service.name}(${service.properties.map(_.name).mkString(", ")})").mkString("\n  ")}
      |}""".stripMargin)
}
