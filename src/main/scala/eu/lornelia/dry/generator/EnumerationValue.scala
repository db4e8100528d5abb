package eu.lornelia.dry.generator

/**
  * Describes entry of [[EnumerationTypeDeclaration]].
  *
  * @param enum Reference to [[EnumerationTypeDeclaration]], of which this is entry.
  * @param name Name of entry.
  */
case class EnumerationValue(enum: EnumerationTypeDeclaration, name: String) extends Value(s"${enum.name}.${name.toUpperCase}", enum.typee())
