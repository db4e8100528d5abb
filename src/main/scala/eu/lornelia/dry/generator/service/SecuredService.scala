/*
 * Models a generated service class whose methods register users, sign them in and out, and
 * authenticate them by a stored code. The constructor registers three project settings, then
 * fields for the user DAO, password encoder and mail sender, then text members. It then adds
 * methods whose bodies are Scala source in strings, each wrapped in Try. Generated bodies name the
 * DAO exactly as its field is named here.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.Property
import eu.lornelia.dry.generator.Security
import eu.lornelia.dry.generator.SimpleClass
import eu.lornelia.dry.generator.SimpleMethod
import eu.lornelia.dry.generator.TRY
import eu.lornelia.dry.util.StringUtil.decapitalize

case class SecuredService(services: ServiceLayer, security: Security, passwordEncoder: PasswordEncoder, mailSender: MailSender)
    extends SimpleClass("SecuredService", Some(services.packagee)) {
  val project = services.project

  val appEmail = "appEmail"
  val appName = "appName"
  val appUrl = "appUrl"

  val userModel = security.userModel

  val userNameProperty: Option[Property] = userModel.userNameProperty
  val passwordProperty: Option[Property] = userModel.passwordProperty
  val emailProperty: Option[Property] = userModel.emailAddressProperty
  val accessRoleProperty: Option[Property] = userModel.accessRoleProperty
  /**
   * Calling get means the user model must define an authentication-code property; without one,
   * building this service throws NoSuchElementException.
   */
  val authenticationCode: Property = userModel.authenticationCodeProperty.get

  val userDao = userModel.dao
  val sessionType = userDao.sessionType

  project.projectProperty(appEmail, "app.email", s"admin@${project.name}.com", s"admin@${project.name}.com")
  project.projectProperty(appName, "app.name", project.name, project.name)
  project.projectProperty(appUrl, "app.url", "localhost:8080", "localhost:8080")

  // The field name comes from decapitalizing the DAO name, for example UserDao becomes userDao,
  // which matches the receiver used in every generated body.
  property(decapitalize(userDao.name), userDao.typee())
  property("passwordEncoder", passwordEncoder.typee())
  property("mailSender", mailSender.typee())

  text(appEmail)
  text(appName)
  text(appUrl)

  (userNameProperty, passwordProperty) match {
    // signUp and signIn are generated only when the model has both a user-name and a password
    // property; the fallback case adds neither.
    case (Some(userName), Some(password)) =>
      method(new SimpleMethod("signUp", TRY.typee(userModel.typee())) {
        property(userName.name, userName)
        property(password.name, password)
        property("session", sessionType.typee()) implicitt

        // The mail call is emitted only if the model has an email property; $$ leaves a literal
        // dollar sign, so the generated code interpolates the user name itself. Passwords are
        // stored encoded with the user name as second argument.
        override val value = Some(
          s"""Try {
             |    require(${userName.name} != null && ${password.name} != null)
             |${if (emailProperty.isDefined) s"""
    mailSender.sendEmail(${emailProperty.get.name}, ${userName.name}, $appEmail, $appName, \"Registration\", s\"Successful registration for $$${userName.name}!\").get
""" else ""}
             |    val user = new ${userModel.name}()
             |    user.${userName.name} = ${userName.name}
             |    user.${password.name} = passwordEncoder.encode(${password.name}, ${userName.name})
             |    //TODO add other properties
             |    ${decapitalize(userModel.dao.name)}.save(user)
             |    user
             |  }""".stripMargin)
      })

      method(new SimpleMethod("signIn", TRY.typee(userModel.typee())) {
        property(userName.name, userName)
        property(password.name, password)
        property("session", sessionType.typee()) implicitt

        // Re-encodes the given password the same way and compares it with the stored value; on a
        // match it stores a random UUID as the authentication code and persists the user.
        override val value = Some(
          s"""Try {
           |    require(${userName.name} != null && ${password.name} != null)
           |
           |    val user = ${decapitalize(userModel.dao.name)}.findBy${userName.name
              .capitalize}(${userName.name}).getOrElse(throw ${security.credentialsAreInvalidError.name})
           |    val encodedPassword = passwordEncoder.encode(${password.name}, ${userName.name})
           |    if (!encodedPassword.equals(user.${password.name})) {
           |      throw ${security.credentialsAreInvalidError.name}
           |    }
           |    user.${authenticationCode.name} = Some(java.util.UUID.randomUUID().toString)
           |    ${decapitalize(userModel.dao.name)}.update(user)
           |    user
           |  }""".stripMargin)
      })
    case _ =>
  }

  // Finds the user by the code wrapped in Some and clears it to None, so that code stops matching.
  method(new SimpleMethod("signOut", TRY.typee(userModel.typee())) {
    property(authenticationCode.name, authenticationCode).unwrapp
    property("session", sessionType.typee()) implicitt

    override val value = Some(
      s"""Try {
           |    require(${authenticationCode.name} != null)
           |    val user = ${decapitalize(userModel.dao.name)}.findBy${authenticationCode.name.capitalize}(Some(${authenticationCode.name})).getOrElse(throw ${security.credentialsAreInvalidError.name})
           |    user.${authenticationCode.name} = None
           |    ${decapitalize(userModel.dao.name)}.update(user)
           |    user
           |  }""".stripMargin)
  })

  // Same lookup as signOut but without changes; returns the user or fails with the credentials
  // error.
  method(new SimpleMethod("authenticate", TRY.typee(userModel.typee())) {
    property(authenticationCode.name, authenticationCode).unwrapp
    property("session", sessionType.typee()) implicitt

    override val value = Some(
      s"""Try {
           |    require(${authenticationCode.name} != null)
           |    val user = ${decapitalize(userModel.dao.name)}.findBy${authenticationCode.name.capitalize}(Some(${authenticationCode.name})).getOrElse(throw ${security.credentialsAreInvalidError.name})
           |    user
           |  }""".stripMargin)
  })
}
