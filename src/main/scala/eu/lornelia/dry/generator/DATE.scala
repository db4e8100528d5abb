package eu.lornelia.dry.generator

/**
  * Describes [[SimpleClass]] [[DATE]].
  */
object DATE extends SimpleClass(name = "DateTime", packagee = Some("org.joda.time")) {

  /**
    * Describes `isComparable` constraint. If `true`, type can be compared.
    */
  override val isComparable = true

  /**
    * @inheritdoc Default value of [[DATE]] is [[TODAY]] function.
    */
  override val defaultValue = Some(TODAY)
}
