// Stand-in for the app's REST API server: the read-only data set (recipes, ingredients, authors, selections,
// utensils, search filters) loaded from stubs/resources/stubserver/data.json.
package stubserver

import java.text.Normalizer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class MeasureUnit(val id: String, val short: String, val shortPlural: String, val name: String, val namePlural: String)
internal class Ingredient(val id: String, val token: String, val single: String, val plural: String)
internal class Author(val id: String, val name: String, val brand: Boolean)
internal class Utensil(val id: String, val name: String, val partnership: JsonObject?)
internal class Item(val ingredient: Ingredient, val quantity: Float?, val unit: MeasureUnit?)
internal class Step(val text: String, val minutes: Int?)
internal class SeedReview(val person: String, val rating: Int, val content: String, val date: String, val likes: Int)
internal class Selection(val id: String, val name: String, val catchPhrase: String, val recipes: List<String>)
internal class Filter(val id: String, val title: String, val values: List<Pair<String, String>>)

internal class Recipe(o: JsonObject, data: Data) {
    val id = o.str("id")
    val title = o.str("title")
    val author = data.authors.getValue(o.str("author"))
    val sponsored = o["sponsored"]?.jsonPrimitive?.booleanOrNull ?: false
    /** The ad slots that its page authorizes (mpu, atf, dynfeed), ';'-separated. */
    val ads = o.str("ads")
    val dishType = o.str("dishType")
    val difficulty = o.str("difficulty")
    val cost = o.str("cost")
    val prep = o.int("prep")
    val cook = o.int("cook")
    val rest = o.int("rest")
    val total get() = prep + cook + rest
    val servings = o.int("servings")
    val servingsUnit = o["servingsUnit"]?.jsonArray?.map { it.jsonPrimitive.content }
    val diets = o.strings("diets")
    val months = o["months"]?.jsonArray?.map { it.jsonPrimitive.int } ?: emptyList()
    val nutri = o.optStr("nutri")
    val eco = o.optStr("eco")
    val pictures = (1..o.int("pictures")).map { "$id-$it" }
    val video = o.optStr("video")
    /** Its video's date (ISO), views and shares: the orders of Gen B's video tab (GetLastVideos). */
    val videoDate = o.optStr("videoDate")
    val videoViews = o["videoViews"]?.jsonPrimitive?.int ?: 0
    val videoShares = o["videoShares"]?.jsonPrimitive?.int ?: 0
    val notes = o.optStr("notes")
    val items = o.getValue("items").jsonArray.map { it.jsonArray }.map { a ->
        Item(data.ingredient(a[0].jsonPrimitive.content)!!, a[1].jsonPrimitive.floatOrNull, a[2].jsonPrimitive.contentOrNull?.let { data.units.getValue(it) })
    }
    val steps = o.getValue("steps").jsonArray.map { it.jsonArray }.map { Step(it[0].jsonPrimitive.content, it[1].jsonPrimitive.intOrNull) }
    val utensils = o.getValue("utensils").jsonArray.map { it.jsonArray }
        .map { data.utensils.getValue(it[0].jsonPrimitive.content) to it[1].jsonPrimitive.int }
    val seedReviews = o.getValue("reviews").jsonArray.map { it.jsonArray }.map {
        SeedReview(it[0].jsonPrimitive.content, it[1].jsonPrimitive.int, it[2].jsonPrimitive.content, it[3].jsonPrimitive.content, it[4].jsonPrimitive.int)
    }

    /** Words a search matches against: title, ingredient names, dish type and diets. */
    val haystack = norm((listOf(title, dishType) + diets + items.flatMap { listOf(it.ingredient.single, it.ingredient.plural) }).joinToString(" "))
}

internal class Data(val root: JsonObject) {
    val units = root.getValue("units").jsonArray.map { it.strings() }
        .associate { it[0] to MeasureUnit(it[0], it[1], it[2], it[3], it[4]) }
    val ingredients = root.getValue("ingredients").jsonArray.map { it.strings() }
        .mapIndexed { i, a -> Ingredient("ing-${i + 1}", a[0], a[1], a[2]) }
    val authors = root.getValue("authors").jsonArray.map { it.jsonObject }
        .associate { it.str("id") to Author(it.str("id"), it.str("name"), it["brand"]?.jsonPrimitive?.booleanOrNull ?: false) }
    val persons: Map<String, String> = root.getValue("persons").jsonObject.mapValues { it.value.jsonPrimitive.content }
    val utensils = root.getValue("utensils").jsonArray.map { it.jsonObject }
        .associate { it.str("id") to Utensil(it.str("id"), it.str("name"), it["partnership"] as? JsonObject) }
    val filters = root.getValue("filters").jsonArray.map { it.jsonObject }.map { f ->
        Filter(f.str("id"), f.str("title"), f.getValue("values").jsonArray.map { it.strings().let { v -> v[0] to v[1] } })
    }
    val selections = root.getValue("selections").jsonArray.map { it.jsonObject }
        .map { Selection(it.str("id"), it.str("name"), it.str("catchPhrase"), it.strings("recipes")) }
    val recipes: List<Recipe> = root.getValue("recipes").jsonArray.map { Recipe(it.jsonObject, this) }

    /** An ingredient by token, id or name (accents and case ignored). */
    fun ingredient(key: String): Ingredient? = norm(key).let { k ->
        ingredients.firstOrNull { it.token == key || it.id == key || norm(it.single) == k || norm(it.plural) == k }
    }

    fun recipe(id: String) = recipes.firstOrNull { it.id == id }

    companion object {
        @OptIn(ExperimentalSerializationApi::class)
        fun load(): Data {
            val text = StubServer::class.java.getResourceAsStream("/stubserver/data.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
            return Data(Json { allowComments = true }.parseToJsonElement(text).jsonObject)
        }
    }
}

/** Lower case, accents and ligatures removed, for matching typed text against the data. */
internal fun norm(s: String): String =
    Normalizer.normalize(s.lowercase().replace("œ", "oe").replace("æ", "ae"), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

/** A quantity as the recipe writes it: a whole number without ".0" (200, not 200.0). */
internal fun quantityText(quantity: Float) = if (quantity % 1f == 0f) quantity.toInt().toString() else quantity.toString()

internal fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content
internal fun JsonObject.optStr(key: String) = this[key]?.jsonPrimitive?.contentOrNull
/** The field's string, or null where it is missing or no string (State's private text also takes numbers). */
internal fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
internal fun JsonObject.int(key: String) = getValue(key).jsonPrimitive.int
internal fun JsonObject.strings(key: String) = getValue(key).strings()
internal fun JsonElement.strings() = jsonArray.map { it.jsonPrimitive.content }
