/*
 * Declares UUID as a simple type defaulting to RANDOM_UUID, keeping its other flags inherited.
 */
package eu.lornelia.dry.generator

object UUID extends SimpleClass("UUID", Some("java.util")) {

  override val defaultValue: Some[RANDOM_UUID.type] = Some(RANDOM_UUID)
}
