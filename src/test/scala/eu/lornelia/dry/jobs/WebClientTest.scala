/*
 * WebModel declares a Color enum, a Product table with a REST CRUD API and an allProducts query, a
 * NoteDto, and one web component of each kind. The single test generates it and checks the Angular
 * client: the module in app.js, a script tag plus a js and html file for every widget, translation
 * keys, one function per route in both the real and mock api services, a sample of widget
 * contents, and the bower, Grunt and Karma files.
 */
package eu.lornelia.dry.jobs

import eu.lornelia.dry.generator.Project
import eu.lornelia.dry.generator.api.CrudProperty
import eu.lornelia.dry.jobs.Generated._
import org.junit.Assert._
import org.junit.Test

object WebModel extends Project("org.example", "webShop") {
  val color = enumeration("Color").values("RED", "DARK_BLUE")
  val product = sqlModel("Product")
  val productId = product.long("id").primaryKey
  val productName = product.text("name").maxSize(80)
  val productPrice = product.double("price")
  val productApi = api("ProductApi")
  /**
   * The two CrudProperty entries pick the fields the CRUD operations carry, and rest() exposes
   * them, giving the create, read, update and delete functions checked in both services.
   */
  val productCrud = productApi.crud("product", product, new CrudProperty("name", productName),
    new CrudProperty("price", productPrice)).rest()
  /**
   * The query responds with only id and name, the same two fields the drop-down below uses as
   * value and label.
   */
  val allProducts = productApi.find("allProducts", product.query.response(productId).response(productName))
    .restGet("products")
  val note = productApi.dto("NoteDto")
  note.long("id")
  note.text("text")
  note.enum("color", color)

  web.enumDropDown(color)
  // Named after the query, this becomes the allProductsDropDown widget.
  web.apiDropDown(allProducts, "id", "name", "product")
  // Built from the dto NoteDto, this becomes the noteDtosDropDown widget, which watches the
  // noteDtos scope value.
  web.dtoDropDown(note, "id", "text")
  // Both list views also produce a per-item widget, allProductsListViewItem and noteListViewItem.
  web.apiListView(allProducts, "product")
  web.listView(note, "note")
  web.dtoView(note, "note")
  // The view's type is taken from the CRUD read operation, and the "product" name makes it
  // productView.
  web.view(productCrud.read.typee, "product")
  web.dtoForm(note, "note")
  // A form built from the create operation is named createProductForm.
  web.apiForm(productCrud.create, "product")
}

class WebClientTest {

  @Test
  def webClientHasAWidgetPerComponentAndAServiceFunctionPerRoute(): Unit = {
    WebModel.generate()

    val app = "src/main/webapp/app"
    assertContains(s"$app/app.js", "angular.module('webShopApp'")
    // Eleven widgets: one per web call above (nine) plus the two item widgets of the list views.
    val widgets = List("colorDropDown", "allProductsDropDown", "noteDtosDropDown", "allProductsListView",
      "allProductsListViewItem", "noteListView", "noteListViewItem", "noteView", "productView", "noteForm",
      "createProductForm")
    val index = read(s"$app/index.html")
    assertTrue(index.contains("""<body ng-app="webShopApp">"""))
    for (widget <- widgets) {
      assertTrue(s"index.html lacks $widget", index.contains(s"""<script src="widgets/$widget.js"></script>"""))
      assertContains(s"$app/widgets/$widget.js", s"'$widget'")
      assertExists(s"$app/widgets/$widget.html")
    }
    // Keys are the upper-cased widget name joined to an item. DARK_BLUE shows as 'Dark blue',
    // maxSize(80) on name yields the MAXLENGTH message, and NOTEVIEW_TEXT keeps the raw field name
    // 'text'.
    assertContains(s"$app/utils/translations.js",
      "COLORDROPDOWN_DARK_BLUE: 'Dark blue'",
      "CREATEPRODUCTFORM_NAME_MAXLENGTH: 'Name max size is {{maxlength}}.'",
      "NOTEVIEW_TEXT: 'text'")
    // The mock service must expose the same five route functions as the real one.
    for (service <- List("apiService", "apiMockService")) {
      assertContains(s"$app/services/$service.js", "this.createProduct = function", "this.readProduct = function",
        "this.updateProduct = function", "this.deleteProduct = function", "this.allProducts = function")
    }
    assertContains(s"$app/services/apiService.js", "url: '/api/products/' + model.id + ''")
    // The double price field renders as a number input.
    assertContains(s"$app/widgets/createProductForm.html", """<input type="number" id="price"""")
    assertContains(s"$app/widgets/colorDropDown.html", "'COLORDROPDOWN_' + item | translate for item in")
    assertContains(s"$app/widgets/allProductsDropDown.js", "$scope.config = $scope.config || {};")
    assertContains(s"$app/widgets/noteDtosDropDown.js", "$scope.$watch('noteDtos', function (newValue) {")
    assertContains(s"$app/widgets/noteListViewItem.js", "angular.module('webShopApp').directive('noteListViewItem'",
      "this.viewModel = {\n            note: $scope.note")
    assertContains(s"$app/widgets/noteListViewItem.html", "ng-class=\"{active: ctrl.viewModel.note.isSelected}\"")
    assertContains(s"$app/widgets/allProductsListView.html", "ng-click=\"ctrl.viewModel.onProductClicked(model)\"")
    assertContains(s"$app/widgets/allProductsListViewItem.html", "{{ctrl.viewModel.product.model.name}}")
    assertContains(s"$app/widgets/allProductsListView.js", "if ($scope.config && $scope.config.initialSelectedId")
    assertContains(s"$app/widgets/noteView.js", "controller('NoteViewController'")
    assertContains(s"$app/widgets/productView.js", "controller('ProductViewController'")
    assertContains(s"$app/widgets/noteForm.html", "ng-submit=\"ctrl.viewModel.submit()\"",
      "<color-drop-down name=\"color\" selected-color=\"ctrl.viewModel.note.color\"")
    assertContains("src/main/webapp/bower.json", "\"angular\"")
    assertContains("src/main/webapp/Gruntfile.js", "grunt.initConfig")
    assertContains("src/main/webapp/test/karma.conf.js", "frameworks")
  }
}
