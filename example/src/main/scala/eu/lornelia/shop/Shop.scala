/*
 * Declares a shop project in the generator's DSL: roles, a role-secured user who signs in by
 * email, orders that reference a customer, a REST API over orders with a title search, and two web
 * views. main writes the project.
 */
package eu.lornelia.shop

import eu.lornelia.dry.generator.Project

object Shop extends Project("eu.lornelia", "shop") {

  developer("dev")

  val role = enumeration("Role").values("ADMIN", "CUSTOMER")

  val user = sqlModel("User")
  val userId = user.long("id").primaryKey
  user.text("name").maxSize(64)
  user.roleSecured("role", role)
  // Must come after roleSecured, because sign-in is refused on a model that is not yet secured.
  user.signInWithEmail("email", "password")

  val order = sqlModel("Order")
  val orderId = order.long("id").primaryKey
  val orderTitle = order.text("title").maxSize(128).indexed
  order.reference("customer", userId)

  val shopApi = api("ShopApi")
  val orderCrud = shopApi.crud("order", order).rest()
  val ordersByTitle = shopApi.find("ordersByTitle", order.query.like("title", orderTitle).response(orderId).response(orderTitle))
    .restGet("orders/byTitle")

  web.apiListView(ordersByTitle, "order")
  web.apiForm(orderCrud.create, "order")

  def main(args: Array[String]): Unit = generate()
}
