/*
 * Generates two projects into the working directory and reads back the API and REST sources.
 * ApiModel covers a find, a paged find, a data-secured find, a secured custom method and a
 * role-secured CRUD. RestModel covers CRUD routes, a cached GET, custom methods on each HTTP verb,
 * a file response and a text body.
 */
package eu.lornelia.dry.jobs

import eu.lornelia.dry.generator.Project
import eu.lornelia.dry.generator.api.CrudProperty
import eu.lornelia.dry.jobs.Generated._
import org.junit.Test

/**
 * The declarations in the object body run on first access, which happens when a test calls
 * generate.
 */
object ApiModel extends Project("org.example", "market") {
  val role = enumeration("Role").values("ADMIN", "MEMBER")
  val user = sqlModel("User")
  val userId = user.long("id").primaryKey
  // roleSecured must come before signInWithEmail, which the DSL rejects on an unsecured model.
  user.roleSecured("role", role)
  user.signInWithEmail("email", "password")
  val item = sqlModel("Item")
  val itemId = item.long("id").primaryKey
  val itemName = item.text("name").maxSize(100)
  val owner = item.reference("owner", userId)

  val itemApi = api("ItemApi")
  itemApi.find("itemsByName", item.query.like("name", itemName).response(itemId).response(itemName))
  // sortableResponse makes name a sort column, so the request DTO gains sortColumn:
  // Option[PagedItemsSort] next to from, maxRowCount and sortOrder.
  itemApi.pagedFind("pagedItems", item.query.response(itemId).sortableResponse("name", itemName))
  // Limits results to items whose owner is the signed-in user. The method then takes an
  // authenticationCode, returns a Try and looks rows up with findAllWithOwnerById(user.id).
  itemApi.find("myItems", item.query.response(itemId)).dataSecured(List(owner), userId)
  val message = itemApi.dto("MessageDto")
  message.text("text")
  // secured adds an authenticationCode parameter and wraps the MessageDto result in Try.
  itemApi.custom("echo", Some("message" -> message), Some(message)).secured
  // role.values.head is ADMIN, so every CRUD method is wrapped in secure(authenticationCode,
  // Role.ADMIN :: Nil).
  itemApi.crud("item", item, new CrudProperty("name", itemName)).roleSecured(role.values.head)
}

object RestModel extends Project("org.example", "catalog") {
  val category = sqlModel("Category")
  val categoryId = category.long("id").primaryKey
  val categoryName = category.text("name").maxSize(50).unique
  val catalogApi = api("CatalogApi")
  // rest() maps create to POST /categories and read, update and delete to /categories/:id.
  catalogApi.crud("category", category, new CrudProperty("name", categoryName)).rest()
  catalogApi.find("categoryByName", category.query.equals("name", categoryName).response(categoryId))
    .restGet("categories/named/:name", Some(3600L))
  catalogApi.custom("refresh", None, None).restPost("refresh")
  catalogApi.custom("rename", None, None).restPut("rename")
  catalogApi.custom("purge", None, None).restDelete("purge")
  val image = catalogApi.custom("image", None, None)
  // A file property on a custom method is read in its route with processFile(fileParams(...)).
  image.file("picture")
  image.restGet("image")
  val upload = catalogApi.custom("upload", None, None)
  upload.text("note")
  upload.restPost("upload")
}

class ApiTest {

  @Test
  def apiClassHasItsMethodsAndDtos(): Unit = {
    ApiModel.generate()

    val api = "src/main/scala/org/example/market/api"
    // The API class takes the DAO and service of each model it uses, plus securedService, because
    // some of its methods are secured.
    assertContains(s"$api/ItemApi.scala",
      "class ItemApi(val itemDao: ItemDao, val itemService: ItemService, val securedService: SecuredService) extends SecuredApi with Logging",
      "def itemsByName(requestDto: ItemsByNameDto)(implicit slickSession: SlickSession): List[ItemsByNameResponseDto]",
      "def pagedItems(requestDto: PagedItemsDto)(implicit slickSession: SlickSession): SearchResultDto[PagedItemsResponseDto]",
      "itemDao.countAll())",
      "def myItems(authenticationCode: String)(implicit slickSession: SlickSession): Try[List[MyItemsResponseDto]]",
      "val result: List[(Item, User)] = itemDao.findAllWithOwnerById(user.id)",
      "def echo(message: MessageDto, authenticationCode: String)(implicit slickSession: SlickSession): Try[MessageDto]",
      "def createItem(saveDto: CreateItemDto, authenticationCode: String)(implicit slickSession: SlickSession): Try[ReadItemResponseDto]",
      "secure(authenticationCode, Role.ADMIN :: Nil) { implicit user: User =>",
      "itemService.save(entity)",
      "def deleteItem(deleteDto: ReadItemDto, authenticationCode: String)(implicit slickSession: SlickSession): Try[Unit]",
      "case class ItemsByNameDto(name: String)",
      "case class PagedItemsDto(from: Int, maxRowCount: Int, sortOrder: SortOrder, sortColumn: Option[PagedItemsSort])",
      "case class UpdateItemDto(id: Long, name: String)")
    // ApiConfiguration builds each API lazily from the same DAOs and services.
    assertContains(s"$api/ApiConfiguration.scala",
      "lazy val itemApi: ItemApi = new ItemApi(itemDao, itemService, securedService)")
  }

  @Test
  def restRoutesAreWrittenAndMounted(): Unit = {
    RestModel.generate()

    // HttpApi takes the Slick database and each API; a create route builds its DTO from the parsed
    // body.
    assertContains("src/main/scala/org/example/catalog/rest/HttpApi.scala",
      "class HttpApi(val slickDb: Database, val catalogApi: CatalogApi) extends AbstractSecuredServlet",
      """post("/categories") {""",
      "catalogApi.createCategory(new CreateCategoryDto(body.name)).get",
      """get("/categories/:id") {""",
      """put("/categories/:id") {""",
      """delete("/categories/:id") {""",
      """get("/categories/named/:name") {""",
      "maxAge(3600)",
      """post("/refresh") {""",
      """put("/rename") {""",
      """delete("/purge") {""",
      """val picture: Array[Byte] =  processFile(fileParams("picture"))""",
      "catalogApi.upload(body.note)")
    assertContains("src/main/scala/org/example/catalog/rest/AbstractSecuredServlet.scala",
      "abstract class AbstractSecuredServlet extends ScalatraServlet with Logging")
    // The CacheControlSupport trait is written into the rest package with its date pattern.
    assertContains("src/main/scala/org/example/catalog/rest/CacheControlSupport.scala", "trait CacheControlSupport",
      """val RFC1123_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z"""")
    assertContains("src/main/webapp/WEB-INF/web.xml", "<param-value>org.example.catalog.AppConfiguration</param-value>")
    assertContains("src/main/scala/org/example/catalog/AppConfiguration.scala",
      "class AppConfiguration extends LifeCycle with ApiConfiguration",
      "lazy val httpAPI = new HttpApi(slickDb, catalogApi)",
      """context.mount(httpAPI, "/api/*")""")
  }
}
