/*
 * Declares four small Project models, each covering one generator feature: entity events published
 * on an event bus, role-secured sign-in on User, sign-in on an entity with another name, and
 * custom error objects. Each test calls generate() on one model and then passes the generated
 * files' paths and expected source snippets to assertContains or assertExists. Being Scala
 * objects, the models run their setup statements once, on first use. Each test inspects only paths
 * under its own model's package, plus the shared config and pom files.
 */
package eu.lornelia.dry.jobs

import eu.lornelia.dry.generator.Project
import eu.lornelia.dry.jobs.Generated._
import org.junit.Test

object EventModel extends Project("org.example", "events") {
  developer("dev")
  val order = sqlModel("Order")
  order.long("id").primaryKey
  /**
   * The field-level trigger leads to the separate OrderStateUpdateEvent that update() publishes
   * from stateChange and to its id-scoped topic "order/$id/state/update".
   */
  val state = order.text("state").triggerOnChange
  // These entity-level triggers give the create, update and delete events checked in OrderService
  // and EventBus below.
  order.triggerOnCreate.triggerOnUpdate.triggerOnDelete
  // A custom event gets a topic named just "Ping", with no model prefix or id.
  service.eventBus.customEvent("Ping")
}

object SecuredModel extends Project("org.example", "secured") {
  val role = enumeration("Role").values("ADMIN", "MEMBER")
  val user = sqlModel("User")
  user.long("id").primaryKey
  // The role enumeration is passed so the sign-in response DTO can carry a role of type Role.
  user.roleSecured("role", role)
  user.signInWithUserName("login", "password")
  web.enumDropDown(role)
}

object AccountModel extends Project("org.example", "accounts") {
  val account = sqlModel("Account")
  account.long("id").primaryKey
  // Here the secured entity is Account, not User, so the generated service must use accountDao and
  // construct an Account.
  account.secured
  account.signInWithUserName("login", "password")
  // Marking the custom endpoint secured is what puts the secure(authenticationCode) wrapper into
  // NoteApi.
  api("NoteApi").custom("ping", None, None).secured
}

object ErrorModel extends Project("org.example", "errors") {
  service.internalError("BROKEN")
  badRequestError("WRONG_INPUT")
  dataConstraintError("TOO_MANY")
  unauthorizedError("NOT_YOURS")
}

class ServiceTest {

  @Test
  def serviceAndEventBusPublishTheModelEvents(): Unit = {
    EventModel.generate()

    val service = "src/main/scala/org/example/events/service"
    // save publishes the create event with id and state, and delete removes by id before
    // publishing the delete event with the same two fields.
    assertContains(s"$service/OrderService.scala",
      "class OrderService(val orderDao: OrderDao, val eventBus: EventBus)",
      "def save(order: Order)(implicit session: SlickSession): Unit",
      "orderDao.save(order)",
      "eventBus.publish(OrderCreateEvent(order.id, order.state))",
      "def update(order: Order)(implicit session: SlickSession): Unit",
      "eventBus.publish(OrderStateUpdateEvent(order.id, stateChange.get))",
      "eventBus.publish(OrderUpdateEvent(",
      "def delete(order: Order)(implicit session: SlickSession): Unit",
      "orderDao.deleteById(order.id)",
      "eventBus.publish(OrderDeleteEvent(order.id, order.state))")
    // The create topic is the plain "order/create", while the update, delete and state topics
    // embed the order id. The triple-quoted strings are not interpolated, so "$id" is matched
    // literally in the generated text.
    assertContains(s"$service/EventBus.scala",
      "case class EventBus(hazelcast: HazelcastInstance)",
      """hazelcast.getTopic[OrderCreateEvent](s"order/create")""",
      """hazelcast.getTopic[OrderUpdateEvent](s"order/$id/update")""",
      """hazelcast.getTopic[OrderDeleteEvent](s"order/$id/delete")""",
      """hazelcast.getTopic[OrderStateUpdateEvent](s"order/$id/state/update")""",
      """hazelcast.getTopic[PingEvent](s"Ping")""",
      "def subscribeOnOrderStateUpdateEvent(id: Long, callback: (OrderStateUpdateEvent) => Unit): () => Unit",
      "def publish(event:PingEvent):Unit",
      "case class OrderCreateEvent(id: Long, state: String) extends ServiceEvent")
    // Hazelcast group name and password come from configuration, which is why the dev
    // app.properties must hold hazelcast keys.
    assertContains("src/main/scala/org/example/events/service/ServiceConfiguration.scala",
      "hazelCastConfig.getGroupConfig.setName(hazelcastGroupName).setPassword(hazelcastGroupPassword)")
    assertContains("config/main/dev/app.properties", "hazelcast.")
    assertContains("pom.xml", "<artifactId>hazelcast</artifactId>")
  }

  @Test
  def securedModelGetsSignUpSignInSignOutAndAuthenticate(): Unit = {
    SecuredModel.generate()

    val main = "src/main/scala/org/example/secured"
    assertContains(s"$main/service/SecuredService.scala",
      "def signUp(login: String, password: String)(implicit session: SlickSession): Try[User]",
      "def signIn(login: String, password: String)(implicit session: SlickSession): Try[User]",
      "val user = userDao.findByLogin(login).getOrElse(throw CREDENTIALS_ARE_INVALID)",
      "def signOut(authenticationCode: String)(implicit session: SlickSession): Try[User]",
      "def authenticate(authenticationCode: String)(implicit session: SlickSession): Try[User]")
    assertContains(s"$main/service/PasswordEncoder.scala", "class PasswordEncoder")
    assertContains(s"$main/service/MailSender.scala", "class MailSender")
    assertContains(s"$main/api/AuthenticationApi.scala",
      "class AuthenticationApi(val userDao: UserDao, val securedService: SecuredService)",
      "case class AuthenticationResponseDto(login: String, role: Role, authenticationCode: String)",
      "case class SignInDto(login: String, password: String)")
    assertContains(s"$main/api/SecuredApi.scala", "trait SecuredApi")
    assertContains(s"$main/rest/HttpApi.scala",
      """post("/signUp")""", """post("/signIn")""", """post("/signOut")""", """post("/authenticate")""")
    // Each of the three forms needs both a directive script naming itself and a matching html
    // template.
    for (form <- List("signUpForm", "signInForm", "signOutForm")) {
      assertContains(s"src/main/webapp/app/widgets/$form.js", s"directive('$form'")
      assertExists(s"src/main/webapp/app/widgets/$form.html")
    }
  }

  @Test
  def securedUserModelKeepsItsOwnName(): Unit = {
    AccountModel.generate()

    val main = "src/main/scala/org/example/accounts"
    assertContains(s"$main/service/SecuredService.scala",
      "require(login != null && password != null)",
      "val user = new Account()",
      "val user = accountDao.findByLogin(login).getOrElse(throw CREDENTIALS_ARE_INVALID)")
    // The implicit user inside the secure block is typed as the model's own class, Account.
    assertContains(s"$main/api/NoteApi.scala", "secure(authenticationCode) { implicit user: Account =>")
  }

  @Test
  def customErrorsExtendTheirExceptions(): Unit = {
    ErrorModel.generate()

    // Each error kind maps to its own exception base class, and each object passes its own name as
    // the message.
    assertContains("src/main/scala/org/example/errors/service/Errors.scala",
      """object BROKEN extends InternalException("BROKEN")""",
      """object WRONG_INPUT extends BadRequestException("WRONG_INPUT")""",
      """object TOO_MANY extends DataConstraintException("TOO_MANY")""",
      """object NOT_YOURS extends UnauthorizedException("NOT_YOURS")""")
  }
}
