/*
 * Generates the source of a service class for one model. Service names the class after the DAO's
 * model, extends the logging type, holds the DAO and, only when the model defines create, update,
 * delete or property events, an eventBus property. Its save, update and delete methods have
 * string-template bodies: each logs, calls the matching DAO method with an implicit session, then
 * appends eventBus.publish calls. ServiceFile declares that class, importing the SQL project's
 * package (NoSQL only when SQL is absent), the logging type and the session type.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.persistence.Dao
import eu.lornelia.dry.generator.util.Logging
import eu.lornelia.dry.util.StringUtil.decapitalize

case class Service(services: ServiceLayer, dao: Dao, logging: Logging)
  extends SimpleClass(s"${dao.model.name}Service", Some(services.packagee)) {

  val project = services.project
  val model = dao.model

  parent(logging)

  property(decapitalize(dao.name), dao.typee)

  // the event bus is only needed when the model publishes events
  if (model.createEvent.isDefined ||
    model.updateEvent.isDefined ||
    model.deleteEvent.isDefined ||
    model.havePropertyEvents) {
    property("eventBus", services._eventBus.get)
  }

  /**
   * Keeps each property's defined onChangeEvent, in property order; update turns each one into a
   * conditional publish.
   */
  val propertyChangeEvents = model.properties.map(_.onChangeEvent).flatten

  val saveMethod = new SimpleMethod("save", UNIT.typee) {

    property(decapitalize(model.name), model.typee)
    property("session", dao.sessionType.typee).implicitt

    // Empty without a create event; otherwise a blank line and a publish built from every
    // property, e.g. model User with id and name gives eventBus.publish(UserCreated(user.id,
    // user.name)).
    private val createTrigger = model.createEvent
      .fold("") {
        createEvent =>
          s"""
         |
         |    eventBus.publish(${createEvent.name}(${model.properties.map(property => s"${decapitalize(model.name)}.${property.name}").mkString(", ")}))""".stripMargin

      }

    // The trigger follows the DAO call, so publishing happens only after save returns.
    override val value: Option[String] = Some(
      s"""{
         |    $generateLogTrace
         |
         |    ${dao.saveMethod.callMethod(decapitalize(dao.name), List(decapitalize(model.name)))}$createTrigger
         |  }"""
    )
  }

  method(saveMethod)

  val updateMethod = new SimpleMethod("update", UNIT.typee) {

    property(decapitalize(model.name), model.typee)
    property("session", dao.sessionType.typee).implicitt

    // For each non-key property, emits val xChange: None when the value equals xPersisted, else
    // Some((value, persisted)). These vals are generated only when some event can read them.
    private val changedProperties =
      if (model.updateEvent.isDefined || model.havePropertyEvents) {
        model.properties
          .filterNot(_.isPrimaryKey)
          .map(property =>
            s"""val ${property.name}Change = if (${decapitalize(model.name)}.${property.name}.equals(${decapitalize(model.name)}.${property.name}Persisted)) None else Some(${decapitalize(model.name)}.${property.name}, ${decapitalize(model.name)}.${property.name}Persisted)"""
          )
          .mkString("", "\n    ", "\n\n    ")

      } else ""

    // One line per change event, publishing when the watched property's Change is defined, with
    // the key values followed by the Change contents.
    private val updatePropertyTriggers =
      if (propertyChangeEvents.nonEmpty) {
        propertyChangeEvents
          .map(
            propertyTrigger =>
              s"""    if (${propertyTrigger.changedProperty.name}Change.isDefined) """ +
                s" eventBus.publish(${propertyTrigger.name}(${model.primaryKeys.map(primaryKey => s"${decapitalize(model.name)}.${primaryKey.name}").mkString(", ")}, ${propertyTrigger.changedProperty.name}Change.get))"
          )
          .mkString("\n\n", "\n", "")
      } else ""

    // Passes key values, then every non-key Change Option, so unchanged properties arrive as None.
    private val updateTrigger = model.updateEvent
      .fold("") {
        updateEvent =>
          s"""
         |
         |    eventBus.publish(${updateEvent.name}(${(model.primaryKeys.map(primaryKey =>
            s"${decapitalize(model.name)}.${primaryKey.name}"
          ) ::: model.properties.filterNot(_.isPrimaryKey).map(property => s"${property.name}Change")).mkString(", ")}))""".stripMargin

      }

    // The Change vals are computed before the DAO update, and publishing comes after it.
    override val value: Option[String] = Some(
      s"""{
         |    $generateLogTrace
         |
         |    $changedProperties${dao.updateMethod.callMethod(decapitalize(dao.name), List(decapitalize(model.name)))}$updatePropertyTriggers$updateTrigger
         |  }"""
    )
  }

  method(updateMethod)

  val deleteMethod = new SimpleMethod("delete", UNIT.typee) {

    private val propertyName = decapitalize(model.name)

    property(propertyName, model.typee)
    property("session", dao.sessionType.typee).implicitt

    private val deleteTrigger = model.deleteEvent
      .fold("") {
        deleteEvent =>
          s"""
         |
         |    eventBus.publish(${deleteEvent.name}(${model.properties.map(property => s"${decapitalize(model.name)}.${property.name}").mkString(", ")}))""".stripMargin

      }

    // deleteById receives only the key fields, while the delete event receives every property of
    // the in-memory object.
    override val value: Option[String] = Some(
      s"""{
         |    $generateLogTrace
         |
         |    ${dao.deleteById.callMethod(decapitalize(dao.name), model.primaryKeys.map(idColumn => s"$propertyName.${idColumn.name}"))}$deleteTrigger
         |  }"""
    )

  }

  method(deleteMethod)
}

case class ServiceFile(service: Service) extends ScalaFile {

  val project = service.services.project

  val name = service.name

  val packagee = service.packagee.get

  importt(s"${(project.sql :: project.noSql :: Nil).flatten.head.packagee}._")

  importt(service.logging)

  importt(service.dao.sessionType)

  declaration(service)
}
