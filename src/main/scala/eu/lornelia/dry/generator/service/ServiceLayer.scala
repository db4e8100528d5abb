/*
 * Builds the service layer of a generated project: one Service per model of its SQL and NoSQL
 * persistence layers, optional security helpers, an event bus made on demand, and a list of
 * errors. Services, security parts and configuration are lazy and built on first use. save writes
 * each of these out as files.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.{Project, Layer}
import eu.lornelia.dry.generator.persistence.PersistenceModel
import eu.lornelia.dry.generator.util.Logging

import scala.collection.mutable.ListBuffer

case class ServiceLayer(project: Project, logging: Logging) extends Layer {
  val packagee = project.packagee + ".service"

  var _eventBus: Option[EventBus] = None

  /**
   * Builds the bus on the first call and returns that same instance afterwards; save writes the
   * event bus file only if this was called before save.
   */
  def eventBus: EventBus = {
    if (_eventBus.isEmpty) {
      _eventBus = Some(EventBus(this))
    }

    _eventBus.get
  }

  lazy val services = List(project.sql, project.noSql).flatten.map(_.models).flatten.map { model =>
    Service(this, model.dao, logging)
  }

  /**
   * Throws NoSuchElementException when no service wraps a DAO for the given model.
   */
  def findService(model: PersistenceModel): Service = services.find(_.dao.model == model).get

  // ERRORS

  private val _errors = new ListBuffer[Error]()

  def errors = _errors.toList

  /**
   * Keeps duplicates and returns the error with its own subtype, so callers can hold a typed
   * reference.
   */
  def error[T <: Error](error: T): T = {
    _errors += error
    error
  }

  def dataConstraintError(name: String) = error(DataConstraintError(name))

  def badRequestError(name: String) = error(BadrequestError(name))

  def internalError(name: String) = error(InternalError(name))

  def unauthorizedError(name: String) = error(UnauthorizedError(name))

  // security
  lazy val securedService: Option[SecuredService] = project.security.map(security => SecuredService(this, security, passwordEncoder.get, mailSender.get))
  lazy val passwordEncoder: Option[PasswordEncoder] = project.security.map { security => PasswordEncoder(this) }
  lazy val mailSender: Option[MailSender] = project.security.map { security => MailSender(this, logging) }

  lazy val serviceConfiguration = ServiceConfiguration(this, project.sql, project.noSql)

  def save() {
    ErrorsFile(this, project.util, project.security.map(_.credentialsAreInvalidError), project.security.map(_.insufficientRightsError)).save()

    if (passwordEncoder.isDefined) PasswordEncoderFile(passwordEncoder.get).save()
    if (mailSender.isDefined) MailSenderFile(mailSender.get).save()
    if (securedService.isDefined) SecuredServiceFile(securedService.get).save()
    if (_eventBus.isDefined) EventBusFile(_eventBus.get).save()

    services.foreach(ServiceFile(_).save())

    ServiceConfigurationFile(serviceConfiguration).save()
  }
}
