/*
 * Lets a mixing-in type declare its properties through builder methods, each of which creates a
 * SimpleProperty owned by this and appends it via add. The buffer keeps declaration order,
 * properties returns an immutable snapshot of it, and name lookup and dependency lists are derived
 * from that snapshot.
 */
package eu.lornelia.dry.generator

import scala.collection.mutable

trait Properties {

  private val _properties: mutable.ListBuffer[Property] = mutable.ListBuffer[Property]()

  def properties: List[Property] = _properties.toList

  /**
   * Returns the argument with its static type T, so callers keep the concrete subtype after
   * registration.
   */
  protected[generator] def add[T <: Property](property: T): T = {
    _properties += property
    property
  }

  /**
   * Linear search over the snapshot that returns the first match and throws NoSuchElementException
   * when no property has that name.
   */
  def getProperty(name: String): Property = {
    properties.find(_.name == name).get
  }

  //Variable type properties

  def text(basicName: String): Property = add(SimpleProperty(this, basicName, Type(TEXT)))

  def boolean(basicName: String): Property = add(SimpleProperty(this, basicName, Type(BOOLEAN)))

  def int(basicName: String): Property = add(SimpleProperty(this, basicName, Type(INT)))

  def long(basicName: String): Property = add(SimpleProperty(this, basicName, Type(LONG)))

  def double(basicName: String): Property = add(SimpleProperty(this, basicName, Type(DOUBLE)))

  def time(basicName: String): Property = add(SimpleProperty(this, basicName, Type(TIME)))

  def date(basicName: String): Property = add(SimpleProperty(this, basicName, Type(DATE)))

  def enum(basicName: String, basicType: EnumerationTypeDeclaration): Property = add(SimpleProperty(this, basicName, Type(basicType)))

  def uuid(basicName: String): Property = add(SimpleProperty(this, basicName, Type(UUID)))

  def file(basicName: String): Property = add(SimpleProperty(this, basicName, Type(FILE)))

  //Fact type property

  def property(basicName: String, typee: Type): Property = {
    add(SimpleProperty(this, basicName, typee))
  }

  def property(basicName: String, declaration: TypeDeclaration): Property = {
    add(SimpleProperty(this, basicName, declaration.typee()))
  }

  /**
   * Copies the type, size and value bounds, and any default, from otherProperty into a new
   * property; otherProperty itself is left registered and unchanged.
   */
  def property(basicName: String, otherProperty: Property): Property = {
    val newProperty = SimpleProperty(this, basicName, otherProperty.typee)
    newProperty.minSize = otherProperty.minSize
    newProperty.maxSize = otherProperty.maxSize
    newProperty.minVal = otherProperty.minVal
    newProperty.maxVal = otherProperty.maxVal

    if(otherProperty.default.isDefined) {
      newProperty.default(otherProperty.default.get)
    }

    add(newProperty)
  }

  /**
   * Collects every property's dependsOn declarations, flattened and with duplicates removed,
   * keeping first-seen order.
   */
  def propertiesDependencies: List[TypeDeclaration] = properties.map(_.dependsOn).flatten.distinct
}
