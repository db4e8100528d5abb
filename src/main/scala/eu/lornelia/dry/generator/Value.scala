package eu.lornelia.dry.generator

class Value(val value: String, val typee : Type) {

  // "None" and "Nil" fit any Option or List type; otherwise nested types are compared element by element
  @scala.annotation.tailrec
  private def isSameType(valueType : Type, value: String, otherType: Type) : Boolean = {

    (valueType.declaration, value, otherType.declaration) match {

      case (OPTION, "None", OPTION) => true
      // The same value string is checked against the inner types.
      case (OPTION, _, OPTION) => isSameType(valueType.firstBaseType, value, otherType.firstBaseType)

      case (LIST, "Nil", LIST) => true
      case (LIST, _, LIST) => isSameType(valueType.firstBaseType, value, otherType.firstBaseType)

      // Mismatched wrappers, such as Option against List, are compared by plain type equality.
      case _ => valueType == otherType
    }
  }

  def isType(otherType: Type) : Boolean = {
    isSameType(this.typee, this.value, otherType)
  }


}
