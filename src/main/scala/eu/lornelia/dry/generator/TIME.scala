package eu.lornelia.dry.generator

/**
  * Describes [[SimpleClass]] [[TIME]].
  */
object TIME extends SimpleClass(name = "DateTime", packagee = Some("org.joda.time")) {

  /**
    * Describes `isComparable` constraint. If `true`, type can be compared.
    */
  override val isComparable = true

  /**
    * @inheritdoc Default value of [[TIME]] is [[NOW]] function.
    */
  override val defaultValue = Some(NOW)
}
