/*
 * Declares the AppCoreTest class in the project's package with no body of its own.
 */
package eu.lornelia.dry.generator

case class AppCoreTest(project: Project) extends SimpleClass(name = "AppCoreTest", packagee = Some(project.packagee))
