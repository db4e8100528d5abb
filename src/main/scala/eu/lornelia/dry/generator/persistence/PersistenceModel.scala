/*
 * Describes one persistent entity: its typed columns, uniqueness constraints, indices, lifecycle
 * events and security columns, and renders it as Scala source for a mutable case class. Each
 * column builder wraps the column in a PersistenceProperty owned by this model and registers it
 * through add, and properties narrows the inherited list back to those. generate stitches together
 * per-column getters and validating setters, constructors and a persisted() snapshot, and leaves
 * reference accessors and uniqueness checks to the two abstract hooks at the end. The security
 * methods share state with the project: the sign-in methods require project security to be set
 * already, which secured does.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator._
import eu.lornelia.dry.generator.service.{DataConstraintError, Error}

import scala.collection.mutable.ListBuffer

trait PersistenceModel extends Class with InternalTypeSupport {
  def persistence: PersistenceLayer
  def dao: Dao

  lazy val packagee = Some(persistence.packagee)
  /**
   * Derived by appending "s" to the model name, so a model named "User" maps to the table "Users".
   */
  val tableName = name + "s"

  /**
   * Columns registered on the parent that are not PersistenceProperty instances are dropped here,
   * so everything below sees persistence columns only.
   */
  override def properties: List[PersistenceProperty] = super.properties.collect { case x: PersistenceProperty => x }

  def primaryKeys = properties.filter(_.isPrimaryKey)
  def referenceColumns = properties.filter(_.reference.isDefined)

  override def text(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, TEXT))
  override def boolean(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, BOOLEAN))
  override def int(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, INT))
  override def long(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, LONG))
  override def double(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, DOUBLE))
  override def time(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, TIME))
  override def date(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, DATE))
  override def enum(basicName: String, basicType: EnumerationTypeDeclaration): PersistenceProperty = add(new PersistenceProperty(this, basicName, basicType))
  override def uuid(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, UUID))
  override def file(basicName: String): PersistenceProperty = add(new PersistenceProperty(this, basicName, FILE))
  /**
   * A column of an arbitrary type cannot be declared on a persistence model; only the typed
   * builders above and reference are accepted.
   */
  override def property(basicName: String, typee: Type): PersistenceProperty = throw new UnsupportedOperationException()

  /**
   * The new column copies the referenced column's basic type, so the foreign key matches the key
   * it points to, and it is linked before registration so referenceColumns picks it up.
   */
  def reference(basicName: String, column: PersistenceProperty): PersistenceProperty = {
    val newColumn = new PersistenceProperty(this, basicName, column.basicType)
    newColumn.referenceTo(column)
    add(newColumn)
  }

  private val _uniques = new ListBuffer[Unique]
  private def uniqueFromColumns(columns: List[PersistenceProperty]): Unique = {
    // The error name joins the upper-cased model name and column names, e.g. model "User" with
    // columns "first" and "last" gives USER_FIRST_LAST_IS_NOT_UNIQUE.
    val error = DataConstraintError(s"${name.toUpperCase}_${columns.map(_.name.toUpperCase).mkString("_")}_IS_NOT_UNIQUE")
    Unique(columns, error)
  }

  /**
   * The primary-key constraint is rebuilt on every call and always comes first, followed by the
   * explicitly added constraints in the order they were added.
   */
  def uniques: List[Unique] ={
    uniqueFromColumns(primaryKeys) :: _uniques.toList
  }
  def addUnique(columns: PersistenceProperty*): Unique = {
    // An empty column list is rejected with IllegalArgumentException; the constraint is stored and
    // also returned so the caller can use its error.
    require(columns.nonEmpty)
    val unique = uniqueFromColumns(columns.toList)
    _uniques += unique
    unique
  }

  private val _indices = new ListBuffer[Index]
  /**
   * Each column flagged as indexed yields its own single-column index, followed by the explicit
   * indices; an index over the same columns may appear twice.
   */
  def indices = {
    val indexedColumns = properties.filter(_.isIndexed).map(property => Index(List(property)))
    indexedColumns ++ _indices.toList
  }
  /**
   * Unlike addUnique, an empty column list is accepted here.
   */
  def addIndex(properties: List[PersistenceProperty]): Index = {
    val index = Index(properties)
    _indices += index
    index
  }

  var createEvent:Option[service.EntityCreateEvent] = None
  /**
   * The event comes from the project's event bus; a second call replaces the stored event with a
   * freshly created one. Returns this model so calls can be chained.
   */
  def triggerOnCreate: this.type = {
    createEvent = Some(persistence.project.service.eventBus.createEvent(this))
    this
  }
  var updateEvent:Option[service.EntityUpdateEvent] = None
  def triggerOnUpdate: this.type = {
    updateEvent = Some(persistence.project.service.eventBus.updateEvent(this))
    this
  }
  var deleteEvent:Option[service.EntityDeleteEvent] = None
  def triggerOnDelete: this.type = {
    deleteEvent = Some(persistence.project.service.eventBus.deleteEvent(this))
    this
  }
  def havePropertyEvents = properties.exists(_.onChangeEvent.isDefined)

  def query: Query = new Query(this)

  /**
   * For a model named "User" this is USER_DOESNT_EXIST.
   */
  val doesntExistError = DataConstraintError(s"${name.toUpperCase}_DOESNT_EXIST")
  /**
   * Order of the result: every column's errors, then the missing-entity error, then one error per
   * unique constraint, the primary-key constraint's error included.
   */
  def errors = properties.map(_.errors(name)).flatten ::: doesntExistError :: uniques.map(_.error)

  var authenticationCodeProperty: Option[PersistenceProperty] = None
  var accessRoleProperty: Option[PersistenceProperty] = None
  var userNameProperty: Option[PersistenceProperty] = None
  var emailAddressProperty: Option[PersistenceProperty] = None
  var passwordProperty: Option[PersistenceProperty] = None

  /** authentication based on authentication code */
  def secured = {
    // Only one model per project can be secured; the project's security is assigned before the
    // authentication-code check, so it is set even if that check fails.
    require(persistence.project.security.isEmpty, "Security is already defined")
    persistence.project.security = Some(Security(this))
    require(authenticationCodeProperty.isEmpty, "Authentication code is already defined")
    // The authentication code is an optional, unique text column of at most 128 characters.
    authenticationCodeProperty = Some(text("authenticationCode").optional.unique.maxSize(128))
    authenticationCodeProperty.get
  }

  /** role based authentication */
  def roleSecured(role: String, roleEnum: EnumerationTypeDeclaration): (PersistenceProperty, PersistenceProperty)  = {
    // Role security builds on secured, so it fails the same way if the project already has
    // security.
    secured
    require(accessRoleProperty.isEmpty, "Role security is already defined")
    accessRoleProperty = Some(enum(role, roleEnum))
    (authenticationCodeProperty.get, accessRoleProperty.get)
  }

  /** user name based login */
  def signInWithUserName(userName: String, password: String): (PersistenceProperty, PersistenceProperty) = {
    require(persistence.project.security.isDefined, "Security is not configured jet")
    // A model gets exactly one login column: both the user-name and the email slot must still be
    // empty.
    require(userNameProperty.isEmpty && emailAddressProperty.isEmpty, s"${userNameProperty.get.name}")
    userNameProperty = Some(text(userName).indexed.unique)
    require(passwordProperty.isEmpty)
    passwordProperty = Some(text(password))
    (userNameProperty.get, passwordProperty.get)
  }

  /** email based login */
  def signInWithEmail(email: String, password: String): (PersistenceProperty, PersistenceProperty) = {
    require(persistence.project.security.isDefined, "Security is not configured jet")
    require(userNameProperty.isEmpty && emailAddressProperty.isEmpty)
    userNameProperty = Some(text(email).indexed.unique)
    // Email sign-in uses a single column for both roles, so userNameProperty and
    // emailAddressProperty refer to the same column.
    emailAddressProperty = userNameProperty
    require(passwordProperty.isEmpty)
    passwordProperty = Some(text(password))
    (userNameProperty.get, passwordProperty.get)
  }

  /**
   * Constructor fields are private vars prefixed with "_" that hold the internal representation
   * from convertToInternal; the public accessors generated below convert to and from the declared
   * type. persisted() copies each current value into its "_persisted" shadow.
   */
  override def generate: String =
    s"""case class $name(${properties.map(property => s"private var _${property.name}: ${convertToInternal(property.typee).generate}").mkString(", ")}) {
       |
       |$setterGettersWithValidation
       |${accessoriesMethodsForReferences(referenceColumns)}
       |
       |  def this(entity: $name) = this(${properties.map(property => s"entity._${property.name}").mkString(", ")})
       |
       |  ${defaultConstructor(properties)}$constructorWithReferences
       |
       |  def persisted() = {
       |    ${properties.map(property => s"${property.name}_persisted = ${property.name}").mkString("\n    ")}
       |  }$modelCustoms
       |}""".stripMargin

  /**
   * Empty by default; the string is appended after persisted() inside the generated class body, so
   * an override can add members there.
   */
  protected def modelCustoms = ""

  /**
   * For each column this emits a "_persisted" shadow, a getter converting from the internal type,
   * and a setter that needs an implicit session of the DAO's session type. The setter does nothing
   * when the value is unchanged; otherwise it runs the null check and validations and then stores
   * the converted value.
   */
  private def setterGettersWithValidation: String = properties.map{ property =>
    val newProperty = s"new${property.name.capitalize}"
    val internalPropertyType: Type = convertToInternal(property.typee)
    val requiredValidationString = requiredValidation(property.requiredError(name), newProperty)

    val validationList = validation(property, newProperty)
    val setValidations = if(validationList.nonEmpty) {
      // For optional columns the checks are wrapped in an isDefined guard, which matches
      // validation reading the value through .get.
      if(property.typee.isOptional) {
      s"""    if (${newProperty}.isDefined) {
         |${validation(property, newProperty).mkString("      ", "\n      ", "")}
         |    }""".stripMargin
      } else {
      s"""${validation(property, newProperty).mkString("    ", "\n    ", "")}
         |""".stripMargin
      }
    } else ""

    s"""  private var ${property.name}_persisted: ${property.typee.generate} = ${property.name}
       |  def ${property.name}Persisted: ${property.typee.generate} = ${property.name}_persisted
       |
       |  def ${property.name}: ${property.typee.generate} = ${convertFromInternalType(internalPropertyType, s"_${property.name}", property.typee)}
       |  def ${property.name}_=($newProperty: ${property.typee.generate})(implicit session: ${dao.sessionType.name}): Any = if ($newProperty != ${property.name}) {
       |$requiredValidationString$setValidations
       |    _${property.name} = ${convertToInternalType(property.typee, newProperty, internalPropertyType)}
       |  }""".stripMargin
  }.mkString("\n\n")

  /**
   * Each column's value is its own default or else its type declaration's default; the .get throws
   * if a column has neither. No columns yields an empty string, so no no-arg constructor is
   * emitted.
   */
  def defaultConstructor(properties: List[Property]): String = {
    if (properties.nonEmpty) {
      val defaultValues = properties.map(property => {
        property.default match {
          case Some(defaultValue) => defaultValue
          case None =>
            property.typee.declaration.defaultValue.get
        }
      })
      s"def this() = this(${defaultValues.map(defaultValue => convertToInternalType(defaultValue.typee, defaultValue.value, convertToInternal(defaultValue.typee))).mkString(", ")})"
    } else {
      ""
    }
  }

  /**
   * Covers non-primary-key columns only. Reference columns take the referenced entity's type,
   * wrapped in Option when the column is optional, under their basicName and are assigned through
   * a setter of that name. The constructor calls this() first, so the values start from the
   * defaults before each setter validates its argument.
   */
  private def constructorWithReferences: String = {
    val nonPrimaryKeyProperties = properties.filterNot(_.isPrimaryKey)
    if (nonPrimaryKeyProperties.nonEmpty) {
      val constructorProperties = nonPrimaryKeyProperties.map(property => {
        if (property.reference.isDefined) {
          val typee = property.reference.get.belongsTo.typee().generate
          if (property.typee.isOptional)
            s"${property.basicName}: Option[$typee]"
          else
            s"${property.basicName}: $typee"
        }
        else
          s"${property.name}: ${property.typee.generate}"
      })
      val setters = nonPrimaryKeyProperties.map(property => {
        if (property.reference.isDefined)
          s"this.${property.basicName}_=(${property.basicName})(session)"
        else
          s"this.${property.name}_=(${property.name})(session)"
      })
      s"""
         |
         |  def this(${constructorProperties.mkString(", ")})(implicit session: ${dao.sessionType.name}) = {
         |    this()
         |${if (setters.nonEmpty) setters.mkString("    ", "\n    ", "") else ""}
         |  }""".stripMargin
    } else {
      ""
    }
  }

  /**
   * Checks appear as min size, max size, min value, max value; a uniqueness check is placed in
   * front when the column alone forms a unique constraint and is not a primary key. E.g. a
   * required column "code" with maxSize 128 yields "if (newCode.size > 128) throw" followed by its
   * error name.
   */
  private def validation(property: PersistenceProperty, newProperty: String): List[String] = {
    val newPropertyValue = if (property.typee.isOptional) s"new${property.name.capitalize}.get" else s"new${property.name.capitalize}"

    val minSizeCheck = property.minSize.map(minSize => minSizeValidation(property.minSizeError(name).get, newPropertyValue, minSize))
    val maxSizeCheck = property.maxSize.map(maxSize => maxSizeValidation(property.maxSizeError(name).get, newPropertyValue, maxSize))
    val minValCheck = property.minVal.map(min => minValidation(property.minValError(name).get, newPropertyValue, min.toString))
    val maxValCheck = property.maxVal.map(max => maxValidation(property.maxValError(name).get, newPropertyValue, max.toString))

    var validations = List(minSizeCheck, maxSizeCheck, minValCheck, maxValCheck).flatten
    // Composite constraints are ignored here; only a single-column constraint on this column
    // counts.
    val unique =  property.belongsTo.uniques.find(unique => unique.properties.contains(property) && unique.properties.size == 1)
    if(unique.isDefined && !property.isPrimaryKey)
      validations = uniqueValidation(property, unique.get.error, newPropertyValue) :: validations

    validations
  }

  /**
   * Emitted only when the column has a required error; the generated code compares the new value
   * against null.
   */
  private def requiredValidation(error: Option[Error], newPropertyValue: String): String = {
    if(error.isDefined) {
      s"""
         |    if (${newPropertyValue} == null) throw ${error.get.name}
         |""".stripMargin
    } else ""
  }

  /**
   * Only sizes strictly below min throw, so a size equal to the bound passes; the other three
   * checks treat their bounds the same way.
   */
  private def minSizeValidation(error: Error, newPropertyValue: String, min: Long) = {
    s"""if (${newPropertyValue}.size < $min) throw ${error.name}"""
  }

  private def maxSizeValidation(error: Error, newPropertyValue: String, max: Long) = {
    s"if (${newPropertyValue}.size > $max) throw ${error.name}"
  }

  private def minValidation(error: Error, newPropertyValue: String, min: String) = {
    s"if (${newPropertyValue} < $min) throw ${error.name}"
  }

  private def maxValidation(error: Error, newPropertyValue: String, max: String) = {
    s"if (${newPropertyValue} > $max) throw ${error.name}"
  }

  /**
   * Left to concrete models: the generated accessors for reference columns and the generated
   * uniqueness check, which validation puts in front of the other checks.
   */
  def accessoriesMethodsForReferences(referenceColumns: List[PersistenceProperty]): String

  def uniqueValidation(property: PersistenceProperty, error: Error, newPropertyValue: String): String
}
