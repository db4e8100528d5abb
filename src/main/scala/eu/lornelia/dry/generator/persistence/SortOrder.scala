/*
 * Declares the generated enumeration type SortOrder with the values ASC and DESC.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.EnumerationTypeDeclaration

object SortOrder extends EnumerationTypeDeclaration("SortOrder", None) {
  value("ASC")
  value("DESC")
}
