/*
 * Generates the Scala source of a Hazelcast-backed event bus for a service layer. EventBus
 * collects event definitions through its registration methods, and EventBusFile emits the bus
 * class, the ServiceEvent trait and every event registered so far as declarations of one file.
 * Each event is a generated case class extending ServiceEvent, and entity events take their fields
 * from a persistence model, with primary keys serving as topic keys. When generated,
 * EventBus.value writes a topic lookup, a subscribe method returning an unsubscribe function, and
 * a typed publish overload for each event, so events must be registered before the file is built.
 */
package eu.lornelia.dry.generator.service

import eu.lornelia.dry.generator.persistence.{PersistenceModel, PersistenceProperty}
import eu.lornelia.dry.generator.{Class, Property, ScalaFile, SimpleTrait, TUPPLE}
import eu.lornelia.dry.util.StringUtil.decapitalize

import scala.collection.mutable.ListBuffer

case class EventBusFile(eventBus: EventBus) extends ScalaFile {
  override val project = eventBus.serviceLayer.project
  override val name = eventBus.name
  override val packagee = eventBus.packagee.get

  // Imports the package of the first defined persistence layer, SQL before NoSQL; with neither
  // defined, head throws.
  importt(s"${(project.sql :: project.noSql :: Nil).flatten.head.packagee}._")
  importt("com.hazelcast.core._")

  declaration(eventBus)
  declaration(eventBus.event)

  // Events are read once here, so any registered on the bus after this file is built are not
  // declared.
  eventBus.events.foreach(declaration(_))
}

case class ServiceEvent(eventBus: EventBus) extends SimpleTrait("ServiceEvent", eventBus.packagee)

/** Base event class. Class is generated as a case class. */
trait Event extends Class {
  def baseName: String

  override def name = s"${baseName}Event"

  /** Properties that have to be provided before subscribing to a specific topic. Those property represent unique
    * topic identifier in the hazelcast context.
    */
  def queryProperties: List[Property]

  caseClass
}

case class CustomEvent(eventBus: EventBus, baseName: String) extends Event {
  override val packagee = eventBus.packagee
  override val queryProperties: List[Property] = List()

  parent(eventBus.event)
}

case class EntityCreateEvent(eventBus: EventBus, model: PersistenceModel) extends Event {
  override val packagee = eventBus.packagee
  override val baseName = s"${model.name}Create"
  override val queryProperties: List[Property] = List()

  parent(eventBus.event)

  // Create events carry every model property, keys included, and have no topic keys, so all
  // creations of a model share one topic.
  model.properties.foreach(modelProperty => property(modelProperty.name, modelProperty.typee))
}

case class EntityDeleteEvent(eventBus: EventBus, model: PersistenceModel) extends Event {
  override val packagee = eventBus.packagee
  override val baseName = s"${model.name}Delete"
  /**
   * Each primary key is registered as an event field and also kept as a topic key.
   */
  override val queryProperties = model.primaryKeys.map(id => property(id.name, id))
  private val nonPrimaryKeys = model.properties.filterNot(_.isPrimaryKey)

  parent(eventBus.event)

  nonPrimaryKeys.foreach(modelProperty => property(modelProperty.name, modelProperty.typee))
}

case class EntityUpdateEvent(eventBus: EventBus, model: PersistenceModel) extends Event {
  override val packagee = eventBus.packagee
  override val baseName = s"${model.name}Update"
  override val queryProperties = model.primaryKeys.map(id => property(id.name, id))
  private val nonPrimaryKeys = model.properties.filterNot(_.isPrimaryKey)

  parent(eventBus.event)

  // Each non-key field becomes an optional two-element tuple of the property's own type, so any of
  // them may be left out.
  nonPrimaryKeys.foreach(modelProperty => property(modelProperty.name, TUPPLE.typee(modelProperty.typee, modelProperty.typee)).optional)

  override def value: Option[String] = {

    // For model User with non-key fields name and email this yields "User.NAME -> name, User.EMAIL
    // -> email"; the generated body keeps only the defined entries as changes.
    val entries = nonPrimaryKeys.map(property => s"${model.name}.${property.name.toUpperCase} -> ${property.name}").mkString(", ")

    Some(
      s"""{
       |
       |  val changes: Map[String, ((Any,Any))] = Map($entries).filter(_._2.isDefined).
       |    map(change => change._1 -> change._2.get)
       |}""".stripMargin)
  }
}

case class EntityPropertyUpdateEvent(eventBus: EventBus, changedProperty: PersistenceProperty) extends Event {
  val model = changedProperty.belongsTo

  override val packagee = eventBus.packagee
  override val baseName = s"${model.name}${changedProperty.name.capitalize}Update"
  override val queryProperties = model.primaryKeys.map(id => property(id.name, id))

  parent(eventBus.event)

  // Unlike EntityUpdateEvent, the single changed field is a required tuple rather than an optional
  // one.
  property(changedProperty.name, TUPPLE.typee(changedProperty.typee, changedProperty.typee))
}

object HazelCast extends Class {
  override val packagee: Option[String] = Some("com.hazelcast.core")
  override val name = "Hazelcast"
}

object HazelCastInstance extends Class {
  override val packagee: Option[String] = Some("com.hazelcast.core")
  override val name = "HazelcastInstance"
}

case class EventBus(serviceLayer: ServiceLayer) extends Class {

  override val packagee: Option[String] = Some(serviceLayer.packagee)
  override val name = "EventBus"

  caseClass

  property("hazelcast", HazelCastInstance)

  val hazelcastGroupName = "hazelcastGroupName"
  val hazelcastGroupPassword = "hazelcastGroupPassword"

  serviceLayer.project.projectProperty(hazelcastGroupName, "hazelcast.group.name", "dev", "dev-test")
  serviceLayer.project.projectProperty(hazelcastGroupPassword, "hazelcast.group.password", "dev-pass", "dev-test-pass")

  val event = ServiceEvent(this)

  private val _events = new ListBuffer[Event]
  def events = _events.toList

  /**
   * Appends the event and returns it with its concrete type so callers can keep using it;
   * registering the same event twice adds it twice and produces duplicate generated methods.
   */
  def event[T <: Event](event: T): T = {
    _events += event
    event
  }

  def customEvent(eventName: String) = event(CustomEvent(this, eventName))
  def createEvent(model: PersistenceModel) = event(EntityCreateEvent(this, model))
  def updateEvent(model: PersistenceModel) = event(EntityUpdateEvent(this, model))
  def deleteEvent(model: PersistenceModel) = event(EntityDeleteEvent(this, model))
  def propertyChangedEvent(property: PersistenceProperty) = event(EntityPropertyUpdateEvent(this, property))

  override def value: Option[String] = {
    val subscribeAndFire =
      events.map(event => {

        // The doubled dollar yields a literal dollar, so each key becomes a "/$name" segment that
        // the generated s-string fills from the method parameter of that name.
        val keys = event.queryProperties.map(p => s"/$$${p.name}").mkString

        // For model Order with key id, a delete event gets "order/$id/delete", and a change of its
        // status property gets "order/$id/status/update".
        val topicString =
          event match {
            case e: EntityDeleteEvent => s"${e.model.name.toLowerCase}$keys/delete"
            case e: EntityUpdateEvent => s"${e.model.name.toLowerCase}$keys/update"
            case e: EntityCreateEvent => s"${e.model.name.toLowerCase}$keys/create"
            case e: EntityPropertyUpdateEvent => s"${e.model.name.toLowerCase}$keys/${e.changedProperty.name}/update"
            // Custom event topics use the base name exactly as given, without lower-casing or a
            // suffix, and have no keys.
            case e: CustomEvent => s"${e.baseName}$keys"
          }

        val decap = decapitalize(event.name)
        val eventName = event.name
        val typedParams = event.queryProperties.map(p => s"${p.name}: ${p.typee.generate}").mkString(", ")
        // Each entry ends in ", " so the callback parameter can follow directly; with no keys the
        // string is empty.
        val typedFields = event.queryProperties.map(p => s"${p.name}: ${p.typee.generate}, ").mkString
        val names = event.queryProperties.map(_.name).mkString(", ")
        // Publish reads the keys from the event itself, so it reaches the same topic that a
        // subscriber opened with equal key values.
        val eventFields = event.queryProperties.map(p => s"event.${p.name}").mkString(", ")

        s"""
         |  def ${decap}Topic($typedParams): ITopic[${eventName}] = {
         |    hazelcast.getTopic[${eventName}](s"${topicString}")
         |  }
         |
         |  def subscribeOn$eventName(${typedFields}callback: (${eventName}) => Unit): () => Unit = {
         |    val topic = ${decap}Topic($names)
         |
         |    val registrationId = topic.addMessageListener(new MessageListener[$eventName]() {
         |
         |      override def onMessage(message: Message[$eventName]): Unit = callback(message.getMessageObject)
         |    })
         |
         |    () => topic.removeMessageListener(registrationId) // unsubscribe method
         |  }
         |
         |  def publish(event:${eventName}):Unit = {
         |    val topic = ${decap}Topic($eventFields)
         |
         |    topic.publish(event)
         |  }""".stripMargin
      }
      )

    // Each event also gets a publish method named publish, so the generated overloads differ only
    // by event type.
    val body = subscribeAndFire.mkString("\n")

    // The generated methods are wrapped in braces to form the generated class body.
    Some(
      s"""{
       |$body
       |}""".stripMargin)
  }

}
