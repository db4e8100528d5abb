package eu.lornelia.dry.generator

/**
 * One package of the generated project; save writes its files.
 */
trait Layer {

  def project: Project

  def packagee: String

  def save(): Unit
}
