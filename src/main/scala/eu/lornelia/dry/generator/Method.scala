/*
 * Builds the Scala source text for a method signature from its name, generics, parameters and
 * return type, and also emits a trace-log line and a call expression for it. Two methods are equal
 * when their names match ignoring case and their parameters have the same types in the same order.
 */
package eu.lornelia.dry.generator

trait Method extends Declaration with HaveType with Generics with Properties {

  /**
   * When true, an empty parameter list is still written as "()"; dontForceParentheses turns this
   * off.
   */
  private var forceParentheses: Boolean = true

  def dontForceParentheses: this.type = {
    forceParentheses = false
    this
  }

  // Generates a trace log statement listing every non-implicit parameter with its runtime value
  def generateLogTrace: String = {
    // The "$$" emits a literal "$", so a parameter id becomes "id: $id", which is filled in when
    // the generated code runs.
    val logMethodProperties = properties.filterNot(_.isImplicit)
      .map(property => s"${property.name}: $$${property.name}").mkString(", ")
    s"""logger.trace(s".$name($logMethodProperties)")"""
  }

  def declaration: String = {

    val nonImplicitProperties: List[String] = properties.filter(!_.isImplicit).map(_.declaration(false))

    // Implicit parameters are written as name and type only, not through their own declaration.
    val implicitProperties: List[String] = properties.filter(_.isImplicit)
      .map(property => s"${property.name}: ${property.typee.generate}")

    // With no non-implicit parameters, this gives "def foo(): Int" when forced and "def foo: Int"
    // when not.
    val propertiesDefinition: String = if (forceParentheses || nonImplicitProperties.nonEmpty) {
      nonImplicitProperties.mkString("(", ", ", ")")
    } else {
      ""
    }

    val implicitPropertiesDefinition: String = if (implicitProperties.nonEmpty) {
      implicitProperties.mkString("(implicit ", ", ", ")")
    } else {
      ""
    }

    val returnType = s": ${typee.generate}"
    s"def $name$generateGenerics$propertiesDefinition$implicitPropertiesDefinition$returnType"
  }

  override def equals(o: Any): Boolean = o match {
    case that: Method => that.name.equalsIgnoreCase(this.name) && that.properties.map(_.typee) == this.properties.map(_.typee)
    case _ => false
  }

  /**
   * The name is upper-cased so that methods that are equal under equals also get the same hash.
   */
  override def hashCode(): Int = name.toUpperCase.hashCode

  def dependsOn: List[TypeDeclaration] = {
    (typee.dependsOn ::: genericDependencies ::: propertiesDependencies).distinct
  }

  def callMethod(methodOwnerName: String, callParams: List[String]): String = {
    s"""$methodOwnerName.$name${callParams.mkString("(", ", ", ")")}"""
  }
}
