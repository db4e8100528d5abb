package eu.lornelia.dry.generator

/**
  * Describes [[SimpleClass]] [[FILE]], binary file with predefined size.
  */
object FILE extends SimpleClass(name = "Array[Byte]", packagee = None) {

  /**
    * Describe `isSizable` constraint. If `true`, type can have size defined.
    */
  override val isSizable = true

  /**
    * @inheritdoc Default value of [[FILE]] is [[EMPTY_FILE]] function.
    */
  override val defaultValue = Some(EMPTY_FILE)
}
