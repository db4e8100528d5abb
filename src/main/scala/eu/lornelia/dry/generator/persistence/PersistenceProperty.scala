/*
 * Describes one persistence model property whose fluent setters mark it as key, indexed, unique, a
 * reference, or change-triggering; each returns this instance so calls chain.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.service.EntityPropertyUpdateEvent

case class PersistenceProperty(belongsTo: PersistenceModel, basicName: String, basicType: TypeDeclaration) extends Property {

  override var typee: Type = Type(basicType)

  // Default size limits for text and file columns
  basicType match {
    case TEXT => {
      minSize(0)
      maxSize(1024)
    }
    case FILE => {
      minSize(0)
      maxSize(Sizes.TINY_MAX - 1)
    }
    case _ =>
  }

  var isPrimaryKey: Boolean = false
  var isIndexed: Boolean = false
  var reference: Option[PersistenceProperty] = None
  var onChangeEvent: Option[EntityPropertyUpdateEvent] = None

  def unique : this.type = {
    belongsTo.addUnique(this)
    this
  }

  override def name: String = {
    if (reference.isDefined)
      // Appends the referenced property's capitalized name, e.g. basicName "owner" referencing
      // "id" gives "ownerId"; the referenced name may itself include its own reference.
      basicName + reference.get.name.capitalize
    else
      basicName
  }

  def primaryKey: this.type = {
    isPrimaryKey = true
    this
  }

  def indexed: this.type = {
    isIndexed = true
    this
  }

  protected[persistence] def referenceTo(property: PersistenceProperty): this.type = {
    reference = Some(property)
    this
  }

  def triggerOnChange: this.type = {
    // Obtains the event from the owning project's service event bus, reached through belongsTo.
    onChangeEvent = Some(belongsTo.persistence.project.service.eventBus.propertyChangedEvent(this))
    this
  }
}
