/*
 * Checks how Type renders and validates generic types. The number of generic parameters must match
 * the declaration, newType needs one value per class property, generic bounds list parents added
 * after creation, and firstBaseType follows the first generic parameter down.
 */
package eu.lornelia.dry.generator

import org.junit.Assert._
import org.junit.Test

class TypeTest {

  @Test
  def genericParametersMustMatchTheDeclaration(): Unit = {
    assertEquals("Option[List[String]]", OPTION.typee(LIST.typee(TEXT.typee)).generate)
    assertEquals("(Int, String)", TUPPLE.typee(INT.typee, TEXT.typee).generate)
    assertEquals("Int", INT.typee.generate)

    // LIST with none, INT with one and TUPPLE with one instead of two fail when created. The bare
    // Type(...) cases fail only once generate is called.
    for (wrongCount <- List(() => LIST.typee, () => INT.typee(TEXT.typee), () => Type(LIST).generate,
      () => Type(TEXT, List(INT.typee)).generate, () => TUPPLE.typee(INT.typee))) {
      try {
        wrongCount()
        fail("a wrong count of generic parameters was accepted")
      } catch {
        case _: IllegalArgumentException =>
      }
    }
  }

  @Test
  def newTypeNeedsOneValuePerProperty(): Unit = {
    val point = new SimpleClass("Point", None)
    point.int("x")
    point.int("y")

    // Values are written in property order, x then y.
    assertEquals("new Point(1, 2)", point.typee.newType(parameters = List(IntValue(1), IntValue(2))))
    assertEquals("Point(1, 2)", point.typee.newType(withNewWord = false, parameters = List(IntValue(1), IntValue(2))))
    try {
      point.typee.newType(parameters = List(IntValue(1)))
      fail("a missing value was accepted")
    } catch {
      case _: IllegalArgumentException =>
    }
  }

  @Test
  def genericBoundsFollowParentsAddedLater(): Unit = {
    val generic = GenericTypeDeclaration("T")
    generic.parent(INT).parent(TEXT)

    // Parents follow "<:" joined by "with", in the order they were added.
    assertEquals("T <: Int with String", generic.declaration)
  }

  @Test
  def firstBaseTypeFollowsTheFirstGenericDown(): Unit = {
    // Option[List[String]] descends twice and yields String.
    assertEquals(TEXT.typee, OPTION.typee(LIST.typee(TEXT.typee)).firstBaseType)
  }
}
