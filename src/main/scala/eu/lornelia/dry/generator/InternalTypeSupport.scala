/*
 * Generates Scala source expressions that convert a value between a general type and its internal
 * form, recursing through LIST and OPTION wrapped types and emitting one map call per wrapper
 * level.
 */
package eu.lornelia.dry.generator

trait InternalTypeSupport {

  def convertToInternal(generalType: Type): Type = {
    // Only LIST and OPTION are rebuilt, with recursively converted generic parameters; any other
    // type is returned unchanged, including its parameters.
    if (LIST == generalType.declaration) {
      LIST.typee(generalType.genericParams.map(convertToInternal))
    }
    else if (OPTION == generalType.declaration) {
      OPTION.typee(generalType.genericParams.map(convertToInternal))
    }
    else {
      generalType
    }
  }

  // Builds the expression that turns `what` of the internal type into the general type.
  def convertFromInternalType(internalType: Type, what: String, generalType: Type): String = {
    (internalType.declaration, what, generalType.declaration) match {
      // Equal types need no conversion; any declaration pair not matched below throws a
      // MatchError.
      case _ if internalType == generalType => what
      case (OPTION, "None", OPTION) => "None"
      case (OPTION, _, OPTION) =>
        // For nested options and what "o", this emits "o.map(value => value.map(value => ...))",
        // where each inner lambda shadows the outer value.
        s"${what}.map(value => ${convertFromInternalType(internalType.wrappedType, "value", generalType.wrappedType)})"
      case (LIST, "Nil", LIST) => "Nil"
      case (LIST, _, LIST) =>
        s"${what}.map(value => ${convertFromInternalType(internalType.wrappedType, "value", generalType.wrappedType)})"
    }
  }

  // Builds the expression that turns `what` of the general type into the internal type.
  def convertToInternalType(generalType: Type, what: String, internalType: Type): String = {
    (generalType.declaration, what, internalType.declaration) match {
      // Works like convertFromInternalType, with the general type as the source.
      case _ if generalType == internalType => what
      case (OPTION, "None", OPTION) => "None"
      case (OPTION, _, OPTION) =>
        s"${what}.map(value => ${convertToInternalType(generalType.wrappedType, "value", internalType.wrappedType)})"
      case (LIST, "Nil", LIST) => "Nil"
      case (LIST, _, LIST) =>
        s"${what}.map(value => ${convertToInternalType(generalType.wrappedType, "value", internalType.wrappedType)})"
    }
  }
}
