// Stand-in for the older Java generation's (Gen B) web services, /webservices/json.svc/<Service>: the same
// data set as the REST API, in the JSON shapes of base/model/WS/request (a data object with totalItems, items
// and adServer). Served: GetRecipeById (RecipeId) and GetRecipeSearch (KeyWord, paged by Index); a recipe's
// Gen B id is the number of its data-set id (r7 -> 7). The deal API (/reloaded/api/deal and dealsearch, HAL pages
// of _embedded.deal) serves the data set's partner offers (utensils with a partnership), deal ids from 1 in order,
// each with its sharing (the offer's title, text and address).
package stubserver

import kotlinx.serialization.json.JsonElement

internal object GenBServices {
    private const val PAGE = 10

    fun handles(c: Call) = (c.path.size == 3 && c.path[0] == "webservices" && c.path[1] == "json.svc") ||
        (c.path.size >= 3 && c.path[0] == "reloaded" && c.path[1] == "api" && c.path[2] in setOf("deal", "dealsearch"))

    fun route(c: Call, data: Data): JsonElement = if (c.path[0] == "reloaded") deals(c, data) else when (c.path[2]) {
        "GetRecipeById" -> {
            val id = c.int("RecipeId") ?: badParameter()
            val recipe = data.recipes.firstOrNull { genBId(it) == id } ?: throw ApiError(404, "not-found")
            page(listOf(recipeJson(c, data, recipe)), 1)
        }
        "GetRecipeSearch" -> {
            val words = norm(c.query["KeyWord"] ?: "").split(' ').filter { it.isNotBlank() }
            val found = data.recipes.filter { r -> words.all { r.haystack.contains(it) } }
            val index = (c.int("Index") ?: 1).coerceAtLeast(1)
            page(found.drop((index - 1) * PAGE).take(PAGE).map { recipeJson(c, data, it) }, found.size)
        }
        else -> throw ApiError(404, "unknown-service")
    }

    /** One page of deals; dealsearch?dealID=n starts the list at that deal. */
    private fun deals(c: Call, data: Data): JsonElement {
        val offers = data.utensils.values.filter { it.partnership != null }
        val all = offers.mapIndexed { i, u -> i + 1 to u }
        val from = c.int("dealID")?.let { id -> all.indexOfFirst { it.first == id }.takeIf { it >= 0 } ?: throw ApiError(404, "not-found") } ?: 0
        val perPage = (c.int("itemsperpage") ?: 10).coerceAtLeast(1)
        val page = (c.int("page") ?: 1).coerceAtLeast(1)
        val shown = all.drop(from).drop((page - 1) * perPage).take(perPage)
        val self = c.base + "/" + c.path.joinToString("/")
        return obj(
            "_links" to obj("self" to obj("href" to self)),
            "page_count" to (all.size - from + perPage - 1) / perPage,
            "total_items" to all.size - from,
            "_embedded" to obj("deal" to shown.map { (id, u) -> dealJson(id, u) }),
        )
    }

    private fun dealJson(id: Int, u: Utensil): JsonElement {
        val p = u.partnership!!
        return obj(
            "dealID" to id,
            "title" to u.name,
            "subtitle" to p.string("text"),
            "baseline" to p.string("strokeText"),
            "webURL" to p.string("url"),
            "buttonLink" to p.string("url"),
            "buttonText" to p.string("text"),
            "sharing" to obj("android" to obj("subject" to u.name, "text" to p.string("text"), "stream" to p.string("url"))),
        )
    }

    private fun genBId(r: Recipe) = r.id.filter { it.isDigit() }.toIntOrNull()

    private fun page(items: List<JsonElement>, total: Int) =
        obj("data" to obj("totalItems" to total, "items" to items, "adServer" to obj("target" to "")))

    /** A recipe's difficulty or cost as its rank (from 1) among the data set's filter values. */
    private fun level(data: Data, filter: String, value: String) =
        (data.filters.firstOrNull { it.id == filter }?.values?.indexOfFirst { it.first == value } ?: -1) + 1

    fun recipeJson(c: Call, data: Data, r: Recipe) = obj(
        "id" to genBId(r),
        "guid" to r.id,
        "title" to r.title,
        "rating" to (r.seedReviews.map { it.rating }.average().takeIf { !it.isNaN() }?.toInt() ?: 0),
        "ratingCount" to r.seedReviews.size,
        "preparationTime" to r.prep.toString(),
        "cookingTime" to r.cook.toString(),
        "difficulty" to level(data, "difficulty", r.difficulty),
        "cost" to level(data, "cost", r.cost),
        "servings" to r.servings.toString(),
        "preparationList" to r.steps.joinToString("\n") { it.text },
        "picturesCount" to r.pictures.size,
        "pageURL" to "${c.base}/recipes/${r.id}",
        "dishType" to obj("token" to r.dishType, "guid" to r.dishType,
            "label" to (data.filters.firstOrNull { it.id == "dishType" }?.values?.firstOrNull { it.first == r.dishType }?.second ?: r.dishType)),
        "ingredients" to listOf(obj("order" to 1, "title" to "", "ingredientsList" to r.items.mapIndexed { i, it ->
            obj("id" to i + 1, "position" to i + 1, "name" to it.ingredient.single, "quantity" to (it.quantity?.let(::quantityText) ?: ""),
                "unit" to it.unit?.short, "unitplural" to it.unit?.shortPlural)
        })),
        // Positions from 0, as Gen B reads them (it shows position + 1).
        "steps" to r.steps.mapIndexed { i, it -> obj("id" to "${r.id}-${i + 1}", "position" to i, "text" to it.text) },
        "author" to obj("pseudo" to r.author.name, "recipeCount" to data.recipes.count { it.author.id == r.author.id }),
    )
}
