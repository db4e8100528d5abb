/*
 * Checks the web forms the generator writes. It checks which HTML input type each DTO property
 * type gets. It also checks how a CRUD create form, its component name, its translation keys and
 * its REST URL are derived from a camel-case model name.
 */
package eu.lornelia.dry.generator.client

import eu.lornelia.dry.generator.Project
import eu.lornelia.dry.generator.api.CrudProperty
import org.junit.Assert._
import org.junit.Test

class FormTest {

  @Test
  def formInputTypeFollowsThePropertyType(): Unit = {
    val project = Project("org.example", "forms")
    val dto = project.api("FormApi").dto("AllTypesDto")
    for ((name, add) <- List[(String, String => Any)]("name" -> dto.text, "day" -> dto.date, "at" -> dto.time,
      "count" -> dto.int, "total" -> dto.long, "price" -> dto.double, "active" -> dto.boolean, "token" -> dto.uuid,
      "picture" -> dto.file))
      add(name)
    val form = project.web.dtoForm(dto, "all")

    val content = FormHtmlFile(project.web, form).content

    // Maps each input id to its type attribute; the hyphen in the class lets datetime-local match.
    val inputTypes = """<input type="([\w-]+)" id="(\w+)"""".r.findAllMatchIn(content).map(found => found.group(2) -> found.group(1)).toMap
    // int, long and double all give number; uuid gives plain text; time gives datetime-local.
    assertEquals(Map("name" -> "text", "day" -> "date", "at" -> "datetime-local", "count" -> "number", "total" -> "number",
      "price" -> "number", "active" -> "checkbox", "token" -> "text", "picture" -> "file"), inputTypes)
  }

  @Test
  def componentNamesSplitTheCamelCase(): Unit = {
    val project = Project("org.example", "forms")
    val model = project.sqlModel("ShopItem")
    model.long("id").primaryKey
    val name = model.text("displayName").maxSize(40)
    val crud = project.api("ShopApi").crud("shopItem", model, new CrudProperty("displayName", name)).rest()

    val form = project.web.apiForm(crud.create, "shopItem")

    // "create" plus the capitalised CRUD name plus "Form"; the component name splits that camel
    // case with hyphens and lower-cases it.
    assertEquals("createShopItemForm", form.name)
    assertEquals("create-shop-item-form", form.htmlComponentName)
    // The key is the form name in upper case, then the property name split at its capitals, then
    // the limit.
    assertEquals("DisplayName max size is {{maxlength}}.",
      form.translatable("CREATESHOPITEMFORM_DISPLAY_NAME_MAXLENGTH"))
    // The CRUD URL is the plural of the lower-cased name: shopItem gives shopitems.
    assertEquals("shopitems", project.rest.get.get(crud.create).url)
  }
}
