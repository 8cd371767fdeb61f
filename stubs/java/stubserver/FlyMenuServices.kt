// Stand-in for the shopping partner's API (FlyMenu: store/index.php, product/productsForRecipes.php,
// cart/buildFromProducts.php, under /flymenu, with basic auth from the settings flymenu.login/flymenu.password)
// and for the app API's carts of an account (carts, carts/current, its recipes and its archiving). Stores and
// products come from data.json ("flymenu"); a store has a product for each ingredient it does not list as
// missing; a built basket is a page at /flymenu/basket/<id>. Every new account starts with the data set's
// "menus" as its earlier (archived) carts.
package stubserver

import java.time.Instant
import java.util.Base64
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class FlyMenuServices(private val data: Data, private val state: State) {
    private class Store(val id: String, val chain: String, val city: String, val address: String, val lat: Double, val lon: Double,
                        val drive: Boolean, val delivery: Boolean, val missing: List<String>)
    private class Product(val token: String, val id: String, val name: String, val category: String, val price: Float, val packaging: String)
    private class Cart(val id: String, val date: Instant, val recipes: LinkedHashMap<String, Int>, var price: Float?)
    private class Carts(var current: Cart, val archived: MutableList<Cart>)

    private val flyMenu = data.root.getValue("flymenu").jsonObject
    private val stores = flyMenu.getValue("stores").jsonArray.map { it.jsonArray }.map { a ->
        Store(a[0].jsonPrimitive.content, a[1].jsonPrimitive.content, a[2].jsonPrimitive.content, a[3].jsonPrimitive.content,
            a[4].jsonPrimitive.double, a[5].jsonPrimitive.double, a[6].jsonPrimitive.boolean, a[7].jsonPrimitive.boolean, a[8].strings())
    }
    private val products = flyMenu.getValue("products").jsonArray.map { it.strings() }
        .map { Product(it[0], it[1], it[2], it[3], it[4].toFloat(), it[5]) }
    private val carts = HashMap<String, Carts>()
    private val baskets = HashMap<String, String>()
    private var counter = 0

    /** The answer for a FlyMenu or cart path, or null when the path is not one of these. */
    fun route(c: Call): JsonElement? {
        val p = c.path
        if (p.firstOrNull() == "flymenu") {
            checkBasicAuth(c)
            return when {
                c.method == "GET" && p == listOf("flymenu", "store", "index.php") -> j(storesNear(c).map { storeJson(c, it) })
                c.method == "POST" && p == listOf("flymenu", "product", "productsForRecipes.php") -> productsFor(c)
                c.method == "POST" && p == listOf("flymenu", "cart", "buildFromProducts.php") -> buildBasket(c)
                else -> throw ApiError(404, "not-found")
            }
        }
        if (p.firstOrNull() != "carts") return null
        val a = state.user(c)!!
        val mine = carts.getOrPut(a.id) { Carts(newCart(), seedMenus()) }
        return when {
            c.method == "GET" && p.size == 1 -> result(mine.archived.mapIndexed { i, cart -> cartJson(c, cart, mine.archived.size - i) })
            c.method == "GET" && p == listOf("carts", "current") -> result(cartJson(c, mine.current, 0))
            c.method == "POST" && p == listOf("carts", "current", "recipes") -> {
                for (r in c.json()["recipes"]?.jsonArray ?: badParameter()) {
                    val id = r.jsonObject.str("id")
                    data.recipe(id) ?: throw ApiError(404, "recipe-not-found")
                    mine.current.recipes[id] = r.jsonObject["count"]?.jsonPrimitive?.int ?: badParameter()
                }
                result(cartJson(c, mine.current, 0))
            }
            c.method == "POST" && p == listOf("carts", "current", "archive") -> {
                if (mine.current.recipes.isEmpty()) throw ApiError(400, "cart-empty")
                val done = mine.current.also { it.price = c.json()["price"]?.jsonPrimitive?.floatOrNull }
                mine.archived += done
                mine.current = newCart()
                result(cartJson(c, done, 1))
            }
            else -> throw ApiError(404, "not-found")
        }
    }

    /** The page of a built basket, or null when the path is not one. */
    fun basketPage(c: Call): String? =
        if (c.method == "GET" && c.path.size == 3 && c.path[0] == "flymenu" && c.path[1] == "basket") baskets[c.path[2]] ?: "" else null

    private fun result(data: Any?) = obj("meta" to meta(), "data" to data)

    private fun checkBasicAuth(c: Call) {
        val expected = System.getProperty("flymenu.login", "API_LOGIN_PLACEHOLDER") + ":" +
            System.getProperty("flymenu.password", "API_PASSWORD_PLACEHOLDER")
        val sent = c.authorization?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic ").trim()), Charsets.UTF_8) }
        if (sent != expected) throw ApiError(401, "unauthorized")
    }

    // ---- carts

    private fun newCart() = Cart("cart-${++counter}", Instant.now(), LinkedHashMap(), null)

    private fun seedMenus() = data.root.getValue("menus").jsonArray.map { it.jsonObject }.map { m ->
        val recipes = LinkedHashMap(m.getValue("recipes").jsonArray.map { it.jsonArray }.associate { it[0].jsonPrimitive.content to it[1].jsonPrimitive.int })
        val price = needs(recipes).entries.sumOf { (token, qty) -> (products.firstOrNull { it.token == token }?.price ?: 0f).toDouble() * qty }
        Cart("cart-${++counter}", Instant.parse(m.str("date")), recipes, (price * 100).toInt() / 100f)
    }.toMutableList()

    private fun cartJson(c: Call, cart: Cart, number: Int) = obj(
        "id" to cart.id, "cartNumber" to number, "price" to cart.price, "dateOfCreation" to cart.date.toString(),
        "recipes" to cart.recipes.map { (id, count) -> obj("recipe" to state.summary(c, data.recipe(id)!!), "count" to count) },
    )

    /** Ingredient token to the number of portions needed (persons over the recipe's servings, rounded up, summed). */
    private fun needs(recipes: Map<String, Int>): Map<String, Int> {
        val portions = LinkedHashMap<String, Int>()
        for ((id, persons) in recipes) {
            val r = data.recipe(id) ?: continue
            for (item in r.items) {
                portions.merge(item.ingredient.token, ceil(persons.toDouble() / r.servings).toInt().coerceAtLeast(1), Int::plus)
            }
        }
        return portions.filterKeys { token -> products.any { it.token == token } }
    }

    // ---- FlyMenu

    private fun storesNear(c: Call): List<Pair<Store, Double>> {
        val lat = c.query["lat"]?.toDoubleOrNull() ?: badParameter()
        val lon = c.query["lon"]?.toDoubleOrNull() ?: badParameter()
        val radius = c.query["radius"]?.toIntOrNull() ?: 20
        val maxRadius = c.query["maxRadius"]?.toIntOrNull() ?: 60
        val candidates = stores
            .filter { c.query["drive"] != "true" || it.drive }
            .filter { c.query["delivery"] != "true" || it.delivery }
            .map { it to km(lat, lon, it.lat, it.lon) }
            .sortedBy { it.second }
        // Within the radius, else (when none is) within the largest radius.
        return candidates.filter { it.second <= radius }.ifEmpty { candidates.filter { it.second <= maxRadius } }
    }

    private fun storeJson(c: Call, sd: Pair<Store, Double>): JsonObject {
        val (s, distance) = sd
        val wanted = needs(c.query["recipe_sids"].orEmpty().split(',').filter { it.isNotEmpty() }.associateWith { 1 }).keys
        val available = wanted.count { it !in s.missing }
        return obj(
            "id" to s.id, "name" to "${s.chain} ${s.city}", "address" to s.address, "latitude" to s.lat, "longitude" to s.lon,
            "is_drive" to if (s.drive) "1" else "0", "is_delivery" to if (s.delivery) "1" else "0",
            "distance" to (distance * 10).toInt() / 10.0, "availability" to obj("available" to available, "unavailable" to wanted.size - available),
            "city" to s.city, "chain_name" to s.chain, "chain" to obj("logoImgUrl" to c.picture("logo-${s.chain.lowercase().replace(' ', '-')}")),
        )
    }

    private fun store(id: String?) = stores.firstOrNull { it.id == id } ?: throw ApiError(404, "store-not-found")

    private fun productsFor(c: Call): JsonElement {
        val body = c.json()
        val store = store(body["store_id"]?.jsonPrimitive?.content)
        val recipes = (body["recipes"]?.jsonArray ?: badParameter()).map { it.jsonObject }
            .associate { it.str("recipe_sid") to it.int("nb_pers") }
        return j(needs(recipes).filterKeys { it !in store.missing }.map { (token, qty) ->
            val ingredient = data.ingredient(token)!!
            val choices = products.filter { it.token == token }
            obj(
                "ingredient" to obj("id" to ingredient.id, "name" to ingredient.single, "default_image" to c.picture("ingredient-$token"), "category" to choices.first().category),
                "products" to choices.map {
                    obj("id" to it.id, "name" to it.name, "finalQty" to qty, "price" to it.price, "packaging_label" to it.packaging, "default_image" to c.picture(it.id))
                },
            )
        })
    }

    private fun buildBasket(c: Call): JsonElement {
        val body = c.json()
        val store = store(body["store_id"]?.jsonPrimitive?.content)
        val lines = (body["products"]?.jsonArray ?: badParameter()).map { it.jsonObject }
            .map { o -> (products.firstOrNull { it.id == o.str("id") } ?: throw ApiError(404, "product-not-found")) to o.int("qty") }
            .filter { it.second > 0 }
        if (lines.isEmpty()) throw ApiError(400, "basket-empty")
        val mode = body["mode"]?.jsonPrimitive?.content
        if (mode != "drive" && mode != "delivery") badParameter()
        val id = "b${++counter}"
        val total = lines.sumOf { (it.first.price * it.second).toDouble() }
        baskets[id] = "<html><body><h1>${store.chain} ${store.city}</h1><p>${if (mode == "delivery") "Livraison : " + body.optStr("delivery_address") else "Drive : " + store.address}</p><ul>" +
            lines.joinToString("") { "<li>${it.second} x ${it.first.name}</li>" } + "</ul><p>Total : ${"%.2f".format(total)} €</p></body></html>"
        return obj("basket_url" to "${c.base}/flymenu/basket/$id")
    }

    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        fun rad(d: Double) = Math.toRadians(d)
        val h = sin(rad(lat2 - lat1) / 2).pow(2) + cos(rad(lat1)) * cos(rad(lat2)) * sin(rad(lon2 - lon1) / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }
}
