/*
 * Builds the DAO class for one persistence model by registering generated methods as the trait
 * initializes. Each builder wraps a query in a Dao*Method, sets its value to the source returned
 * by the matching abstract *Body method, registers it with method and returns it. The trait body
 * adds save, saveAll, update, find-all, count-all, get, delete and find by primary key,
 * per-property finders and multi-column unique and index finders. This runs before implementing
 * classes initialize, so model and the *Body methods must not rely on their later fields.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.{Class, EnumerationTypeDeclaration, FILE, TypeDeclaration}

trait Dao extends Class {

  def persistence: PersistenceLayer
  def model: PersistenceModel
  def sessionType: TypeDeclaration

  lazy val name = s"${model.name}Dao"

  /**
   * Keeps only DaoMethod entries, and distinct drops equal ones, such as a unique and an index
   * over the same columns if their finders compare equal.
   */
  override def methods: List[DaoMethod] = super.methods.collect { case m: DaoMethod => m }.distinct

  // Find
  def findMethodBody(method: DaoFindMethod): String
  def findMethod(query: Query, pageable: Boolean = false, sortEnum: Option[EnumerationTypeDeclaration] = None) = {
    val daoMethod = DaoFindMethod(this, query, pageable, sortEnum)
    // The value is set after construction because the *Body method takes the method object itself.
    daoMethod.value = Some(findMethodBody(daoMethod))
    method(daoMethod)
    daoMethod
  }

  // Count
  def countMethodBody(method: DaoCountMethod): String
  def countMethod(query: Query) = {
    val daoMethod = DaoCountMethod(this, query)
    daoMethod.value = Some(countMethodBody(daoMethod))
    method(daoMethod)
    daoMethod
  }

  // Get ONE
  def getMethodBody(method: DaoGetMethod): String
  def getMethod(query: Query) = {
    val daoMethod = DaoGetMethod(this, query)
    daoMethod.value = Some(getMethodBody(daoMethod))
    method(daoMethod)
    daoMethod
  }

  // Delete
  def deleteMethodBody(method: DaoDeleteMethod): String
  def deleteMethod(query: Query) = {
    val daoMethod = DaoDeleteMethod(this, query)
    daoMethod.value = Some(deleteMethodBody(daoMethod))
    method(daoMethod)
    daoMethod
  }

  // Custom
  def customMethod(from: PersistenceModel, name: String, basicType: TypeDeclaration) =  {
    val daoMethod = DaoCustomMethod(this, name, basicType)
    method(daoMethod)
    daoMethod
  }

  // Editing
  def saveMethodBody(method: DaoSaveMethod): String
  def saveAllMethodBody(method: DaoSaveAllMethod): String
  def updateMethodBody(method: DaoUpdateMethod): String

  val saveMethod = DaoSaveMethod(this)
  saveMethod.value = Some(saveMethodBody(saveMethod))
  method(saveMethod)
  val saveAllMethod = DaoSaveAllMethod(this)
  saveAllMethod.value = Some(saveAllMethodBody(saveAllMethod))
  method(saveAllMethod)
  val updateMethod = DaoUpdateMethod(this)
  updateMethod.value = Some(updateMethodBody(updateMethod))
  method(updateMethod)

  // Execution
  val allQuery = model.query
  val findAll = findMethod(allQuery)
  val countAll = countMethod(allQuery)

  val primaryKeyQuery = model.query
  // Adds one equals condition per key property, so a composite key yields a single query over all
  // key columns.
  model.primaryKeys foreach { primaryKey =>
    primaryKeyQuery equals(primaryKey.name, primaryKey)
  }
  val getById = getMethod(primaryKeyQuery)
  val deleteById = deleteMethod(primaryKeyQuery)
  val findById = findMethod(primaryKeyQuery)

  val simpleFindMethods = model.properties.filterNot {
    // Skips a property only when it is the sole primary key, which findById covers; with a
    // composite key every property gets a finder. head needs at least one primary key.
    property => (property == model.primaryKeys.head) && model.primaryKeys.tail.isEmpty
  } foreach {
    column =>
      column.basicType match {
        // FILE-typed properties get no finder.
        case FILE =>
        case _ =>
          val simpleQuery = model.query
          simpleQuery equals(column.name, column)
          findMethod(simpleQuery)
      }
  }

  val complexUniqueMethods = model.uniques foreach {
    unique =>
      // Single-column uniques are skipped because the per-property finders already cover them.
      if (unique.properties.size > 1) {
        val uniqueQuery = model.query
        unique.properties foreach {
          column =>
            uniqueQuery equals(column.name, column)
        }
        findMethod(uniqueQuery)
      }
  }

  val complexFindMethods = model.indices foreach {
    index =>
      if (index.properties.size > 1) {
        val indexedQuery = model.query
        index.properties foreach {
          column =>
            indexedQuery equals(column.name, column)
        }
        findMethod(indexedQuery)
      }
  }

}
