/*
 * Describes one property of a generated model: its type, optional default, size and value bounds,
 * modifiers, and how it is written out as a Scala declaration. The setters return this.type so
 * calls chain, and the bound and default setters use require to reject types that cannot take
 * them, throwing IllegalArgumentException. Each bound that is set adds one error from errors,
 * named from the model and property names. The companion object only holds string keys for
 * sessions, paging, sorting and authentication.
 */
package eu.lornelia.dry.generator

import eu.lornelia.dry.generator.service._
object Property{
  //General Session (for slick, cassandra etc.)
  val SLICK_SESSION :String="slickSession"
  val CASSANDRA_SESSION : String = "cassandraSession"

  val FROM:String="from"
  val MAX_ROW_COUNT:String="maxRowCount"
  val SORT_ORDER:String="sortOrder"
  val SORT_BY:String="sortColumn"

  val AUTHENTICATION_CODE:String="authenticationCode"
}

trait Property extends Declaration with HaveType {

  def belongsTo: Properties

  def basicName: String

  def name: String = basicName

  def value: Option[String] = None

  def dependsOn = typee.dependsOn

  private var _default: Option[Value] = None

  def default :Option[Value] = _default

  /**
   * The value must match the property type; a later call replaces the earlier default.
   */
  def default(value :Value):this.type ={
    require(value.isType(typee),s"Value type: ${value.typee} need to be same as property type: ${this.typee}.")
    _default = Some(value)
    this
  }

  def nullable: Boolean = typee.isOptional
  /**
   * An optional type and a list type both count as not required.
   */
  def required: Boolean = !typee.isOptional && !typee.isList

  var minSize: Option[Long] = None

  /**
   * Only checks the first base type's declaration, so a list of strings is judged by its string
   * element.
   */
  def minSize(size: Long): this.type = {
    require(typee.firstBaseType.declaration.isSizable, s"${typee.firstBaseType.declaration.name} can doesnt have size")
    this.minSize = Some(size)
    this
  }

  /**
   * The code uses only the names, not the bound: model "user" and property "email" give
   * USER_EMAIL_MIN_SIZE.
   */
  def minSizeError(modelName:String): Option[Error] = minSize.map(size => DataConstraintError(s"${modelName.toUpperCase}_${this.name.toUpperCase}_MIN_SIZE"))

  var maxSize: Option[Long] = None

  def maxSize(size: Long): this.type = {
    require(typee.firstBaseType.declaration.isSizable, s"${typee.firstBaseType.declaration.name} can doesnt have size")
    this.maxSize = Some(size)
    this
  }

  def maxSizeError(modelName:String): Option[Error] = maxSize.map(size => DataConstraintError(s"${modelName.toUpperCase}_${this.name.toUpperCase}_MAX_SIZE"))

  var minVal: Option[Any] = None

  def minVal(value: Any): this.type = {
    require(typee.firstBaseType.declaration.isComparable, s"${typee.firstBaseType.declaration.name} can't be compared")
    this.minVal = Some(value)
    this
  }

  def minValError(modelName:String): Option[Error] = minVal.map(min =>DataConstraintError(s"${modelName.toUpperCase}_${this.name.toUpperCase}_MIN"))

  var maxVal: Option[Any] = None

  def maxVal(value: Any): this.type = {
    require(typee.firstBaseType.declaration.isComparable, s"${typee.firstBaseType.declaration.name} can't be compared")
    this.maxVal = Some(value)
    this
  }

  def maxValError(modelName:String): Option[Error] = maxVal.map(max =>DataConstraintError(s"${modelName.toUpperCase}_${this.name.toUpperCase}_MAX"))

  /**
   * Needs both conditions: a non-optional, non-list property whose type declaration is nullable.
   */
  def requiredError(modelName:String):Option[Error] = if(required && typee.declaration.isNullable) Some(BadrequestError(s"${modelName.toUpperCase}_${this.name.toUpperCase}_IS_REQUIRED")) else None

  def errors(modelName:String):List[Error] ={
    // Keeps this order (min size, max size, min, max, required) and flatten drops the checks that
    // gave None.
    List(minSizeError(modelName),maxSizeError(modelName),minValError(modelName),maxValError(modelName),requiredError(modelName)).flatten
  }

  private var _implicit: Boolean = false

  def isImplicit: Boolean = _implicit

  /**
   * These flags can only be switched on; nothing here turns them off again.
   */
  def implicitt: this.type = {
    this._implicit = true
    this
  }

  private var _variable: Boolean = false

  def isVariable: Boolean = _variable

  def variable: this.type = {
    this._variable = true
    this
  }

  /**
   * Starts public, and whichever of protectedd or privatee is called last decides.
   */
  private var _visible: Visibility.Visibility = Visibility.PUBLIC

  def isPublic: Boolean = _visible == Visibility.PUBLIC

  def isProtected: Boolean = _visible == Visibility.PROTECTED

  def protectedd: this.type = {
    this._visible = Visibility.PROTECTED
    this
  }

  def isPrivate: Boolean = _visible == Visibility.PRIVATE

  def privatee: this.type = {
    this._visible = Visibility.PRIVATE
    this
  }

  def declaration: String = declaration(true)

  /**
   * Parts are joined as visibility, implicit, then val or var, so a private implicit variable x
   * gives "private implicit var x: " plus the generated type, and withPrefix false drops the val
   * or var.
   */
  def declaration(withPrefix: Boolean): String = {
    val implicity = if (isImplicit) "implicit " else ""
    val visibility = if (isPrivate) "private " else if (isProtected) "protected " else ""
    val propertyType = if (withPrefix) if (isVariable) "var " else "val " else ""
    s"$visibility$implicity$propertyType$name: ${typee.generate}"
  }
}
