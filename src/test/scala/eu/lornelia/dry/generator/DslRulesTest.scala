/*
 * Checks the rules the model DSL enforces when a property or model is declared. Sign-in needs a
 * role-secured model first. Size and value limits need a type that has them. A default must match
 * the property type. Untyped properties are refused. Error names follow each property's limits.
 * Most refusals surface as IllegalArgumentException, which the rejected helper expects.
 */
package eu.lornelia.dry.generator

import org.junit.Assert._
import org.junit.Test

class DslRulesTest {

  /**
   * call is by name, so the DSL call runs inside the try; if the argument were eager, it would
   * throw before the catch could see it and the test would error instead of passing.
   */
  private def rejected(call: => Any): Unit =
    try {
      call
      fail("the call was accepted")
    } catch {
      case _: IllegalArgumentException =>
    }

  @Test
  def securityNeedsOneSecuredModelBeforeSignIn(): Unit = {
    val project = Project("org.example", "rules")
    val user = project.sqlModel("User")
    val role = project.enumeration("Role").values("ADMIN")

    // Signing in before roleSecured is refused and leaves the project without any security set.
    rejected(user.signInWithEmail("email", "password"))
    assertTrue(project.security.isEmpty)

    user.roleSecured("role", role)
    assertEquals(Some(user), project.security.map(_.userModel))
    user.signInWithEmail("email", "password")
    // With email sign-in, the user name property and the email address property are the same
    // property.
    assertEquals(user.userNameProperty, user.emailAddressProperty)

    // Once security exists, a second sign-in is refused, and so is securing the same model or
    // another one again.
    rejected(user.signInWithUserName("login", "password"))
    rejected(user.secured)
    rejected(project.sqlModel("Admin").secured)
  }

  @Test
  def limitsNeedATypeThatHasThem(): Unit = {
    val model = Project("org.example", "rules").sqlModel("Item")

    // text has no min value, boolean has no max size and uuid has no max value.
    rejected(model.text("name").minVal(1))
    rejected(model.boolean("active").maxSize(1))
    rejected(model.uuid("token").maxVal(1))
    assertEquals(Some(3L), model.text("code").minSize(3).minSize)
    assertEquals(Some(9), model.int("count").maxVal(9).maxVal)
  }

  @Test
  def defaultMustHaveThePropertyType(): Unit = {
    val model = Project("org.example", "rules").sqlModel("Item")

    rejected(model.text("name").default(IntValue(1)))
    rejected(model.int("count").default(TEXT("1")))
    // A multiple text property won't take a single TEXT value as its default.
    rejected(model.text("names").multiple.default(TEXT("a")))
    assertEquals(Some(TRUE), model.boolean("active").default(TRUE).default)
    assertEquals(Some(NONE), model.text("nick").optional.default(NONE).default)
  }

  @Test
  def persistenceModelTakesOnlyTypedProperties(): Unit = {
    val model = Project("org.example", "rules").sqlModel("Item")

    // This refusal is an UnsupportedOperationException, not an IllegalArgumentException, so the
    // rejected helper can't be used here.
    try {
      model.property("any", TEXT.typee)
      fail("an untyped property was accepted")
    } catch {
      case _: UnsupportedOperationException =>
    }
  }

  @Test
  def propertyErrorsFollowItsLimits(): Unit = {
    val model = Project("org.example", "rules").sqlModel("Item")
    val name = model.text("name").maxSize(20)
    val count = model.int("count").minVal(1)

    // Names are MODEL_PROPERTY_SUFFIX in upper case. The text property reports min size, max size
    // and required, in that order, although only maxSize was set.
    assertEquals(List("ITEM_NAME_MIN_SIZE", "ITEM_NAME_MAX_SIZE", "ITEM_NAME_IS_REQUIRED"), name.errors("Item").map(_.name))
    // An Int can't be null, so it is never reported as missing.
    assertEquals(List("ITEM_COUNT_MIN"), count.errors("Item").map(_.name))
    // An optional property has no required error.
    assertEquals(None, model.text("nick").optional.requiredError("Item"))
  }
}
