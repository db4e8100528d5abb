/*
 * Checks query building: when a query counts as yielding at most one row, how a query's name is
 * formed, and how a DAO finder is named after it. In the fixture, order has key id and a unique
 * pair (number, year), user has a unique email, and owner references the user key.
 */
package eu.lornelia.dry.generator.persistence

import eu.lornelia.dry.generator.Project
import org.junit.Assert._
import org.junit.Test

class QueryTest {

  private val project = Project("org.example", "queries")
  private val status = project.enumeration("Status").values("ACTIVE", "CLOSED")
  private val user = project.sqlModel("User")
  private val userId = user.long("id").primaryKey
  private val email = user.text("email").unique
  private val order = project.sqlModel("Order")
  private val orderId = order.long("id").primaryKey
  private val number = order.int("number")
  private val year = order.int("year")
  private val state = order.enum("state", status)
  private val owner = order.reference("owner", userId)
  // Makes the pair one unique constraint, so neither number nor year is unique alone.
  order.addUnique(number, year)

  @Test
  def singleResultNeedsAFullyRequestedUniqueConstraint(): Unit = {
    // A single result needs equals on every property of some unique constraint, either the primary
    // key or the added pair.
    assertTrue(order.query.equals("id", orderId).isSingleResultRequest)
    assertTrue(order.query.equals("number", number).equals("year", year).isSingleResultRequest)

    assertFalse(order.query.isSingleResultRequest)
    // like, in and optionalEquals don't count even on the key, and neither does equals on half the
    // pair or on a non-unique enum.
    assertFalse(order.query.like("id", orderId).isSingleResultRequest)
    assertFalse(order.query.in("id", orderId).isSingleResultRequest)
    assertFalse(order.query.optionalEquals("id", orderId).isSingleResultRequest)
    assertFalse(order.query.equals("number", number).isSingleResultRequest)
    assertFalse(order.query.equals("state", state).isSingleResultRequest)
  }

  @Test
  def joinsKeepASingleResultOnlyWhenDirectOrSingle(): Unit = {
    // Joining from a single order along its owner reference stays single. Joining from a user to
    // orders stays single only when the joined order query is single itself.
    assertTrue(order.query.equals("id", orderId).join(owner, user.query).isSingleResultRequest)
    assertFalse(user.query.equals("id", userId).join(owner, order.query).isSingleResultRequest)
    assertTrue(user.query.equals("id", userId).join(owner, order.query.equals("id", orderId)).isSingleResultRequest)
  }

  @Test
  def queryNameListsRequestsDefaultsAndJoins(): Unit = {
    // A query without requests has an empty name.
    assertEquals("", order.query.name(None))
    // "By" plus the capitalised request names; a default adds "Is" and the value, so ACTIVE gives
    // Active and 7 gives Is7.
    assertEquals("ByIdStateIsActive", order.query.equals("id", orderId).equals("state", state, Some(status.values.head)).name(None))
    assertEquals("ByNumberIs7", order.query.equals("number", number, Some(eu.lornelia.dry.generator.IntValue(7))).name(None))
    // A join adds "With" and the reference name. Joined the other way, it adds the model name
    // instead, as WithOrder shows.
    assertEquals("ByIdWithOwnerByEmail", order.query.equals("id", orderId).join(owner, user.query.equals("email", email)).name(None))
    assertEquals("WithOrderByNumber", user.query.join(owner, order.query.equals("number", number)).name(None))
  }

  @Test
  def daoFinderIsNamedAfterItsQuery(): Unit = {
    val dao = order.dao

    // Finders are "find" plus the query name; an empty pageable query gives findAllPaged.
    assertEquals("findById", dao.findMethod(order.query.equals("id", orderId)).name)
    assertEquals("findAllPaged", dao.findMethod(order.query, pageable = true).name)
    assertEquals("findByState", dao.findMethod(order.query.equals("state", state)).name)
  }
}
