// Stand-in for the web services of the drawer app and the oldest core (json.svc/<Service>, the portal's app
// settings, deals and push registration): served on the same loopback server, from the same data set
// (recipes of data.json, selections as the great classics) and the same accounts (a REST account signs in
// here with its username and password; its favorites are its cookbook). The app points at it with the system
// property gena.host. Answers have the services' shapes: {"data":{"totalItems","adServer","items"}} for
// lists, {"success":{...}} or {"error":{"message"}} for actions. The recipe JSON is the one Gen B reads too (same
// service): GetRecipeById and GetRecipeSearch (paged by startindex/itemsperpage or by Gen B's Index) answer both.
// The deals API is GenBServices'.
package stubserver

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.roundToInt

internal class GenAServices(private val data: Data, private val state: State) {
    /** Each account's shopping list: the recipes added, each with its ingredients not yet deleted. */
    private val shoppingLists = HashMap<String, LinkedHashMap<String, MutableList<Item>>>()
    /** The reviews written here, by recipe id (the person is the author's username). */
    private val ownReviews = mutableListOf<Pair<String, SeedReview>>()
    private val pushTopics = HashMap<String, String>()
    private val uploads = mutableListOf<Pair<String, String>>()
    /** The hits on Gen B's audience counter (json.svc/mmtandallsas). */
    private var audienceHits = 0
    /** Gen B's profile fields of an account (UpdateUser) and the Facebook ids linked to accounts (LinkAccountToFb). */
    private val profiles = HashMap<String, JsonObject>()
    private val facebookLinks = HashMap<String, Account>()
    /** The password a Facebook log-in hands Gen B (it signs its later calls with it), by the account it is for. */
    private val facebookSessions = HashMap<String, Account>()

    /** The answer for a Gen A path, or null when the path is not one of theirs. */
    fun route(c: Call): JsonElement? {
        val p = c.path
        return when {
            p.size == 3 && p[0].equals("webservices", true) && p[1].equals("json.svc", true) -> service(c, p[2])
            p.size == 3 && p[0] == "world" && p[1] == "mobile" && p[2] == "appsettings.asp" ->
                obj("data" to obj("items" to listOf(obj("menuItems" to emptyList<Any>(), "isBatchEnabled" to 0, "isAppsflyerEnabled" to 0))))
            p.size == 5 && p[0] == "world" && p[3] == "pushnotif" && p[4] == "pushnotif_save.asp" -> {
                pushTopics[c.query["t"].orEmpty()] = c.query["o"].orEmpty()
                success("saved")
            }
            else -> null
        }
    }

    private fun service(c: Call, name: String): JsonElement = when (name) {
        "GetNewRecipeList", "GetDailyRecipeHistory" -> list(c, data.recipes.sortedByDescending { num(it.id) }, name)
        "GetHome" -> if (c.query["VersionNumber"] == "1") genBHome(c) else list(c, data.recipes.sortedByDescending { num(it.id) }, name)
        "GetNewPicturesRecipeList" -> list(c, data.recipes.filter { it.pictures.isNotEmpty() }, name)
        "GetTopInternautes" -> list(c, data.recipes.sortedByDescending { rating(it) }, name)
        "GetRecipeSearch" -> {
            val words = norm(c.query["KeyWord"].orEmpty()).split(' ').filter { it.isNotBlank() }
            // Gen B's ingredient chips: names separated by spaces, each read as the longest name of the data set at its word.
            val ingredients = mutableListOf<Ingredient?>()
            var rest = norm(c.query["Ingredient"].orEmpty()).trim()
            while (rest.isNotEmpty()) {
                val i = data.ingredients.filter { "$rest ".startsWith(norm(it.single) + " ") }.maxByOrNull { it.single.length }
                ingredients += i
                rest = rest.drop(i?.let { norm(it.single).length } ?: (rest.indexOf(' ') + 1).takeIf { it > 0 } ?: rest.length).trim()
            }
            list(c, data.recipes.filter { r -> words.all { r.haystack.contains(it) } }.filter { r -> data.filters.all { f ->
                // Gen B's filter panel: each filter's values (GetFilters' queryKey and queryValue), separated by spaces.
                c.query[f.id].orEmpty().split(' ').filter { it.isNotBlank() }.let { v -> v.isEmpty() || v.any { state.matches(r, f.id, it) } }
            } }.filter { r ->
                // Gen B's other filters (GetFilters): the least review mark, the ingredients held, the Nutri-Score grades.
                c.int("Rating").let { it == null || rating(r) >= it } && ingredients.all { i -> r.items.any { it.ingredient == i } } &&
                    c.query["NutriScore"].orEmpty().split(' ').filter { it.isNotBlank() }.let { v -> v.isEmpty() || r.nutri in v }
            }.filter { r ->
                // The drawer app's advanced search: its dish type's key, "all" (or "0" before one is picked) for any dish.
                c.query["DishType"].let { it == null || it == "all" || it == "0" || state.matches(r, "dishType", it) }
            }, name)
        }
        "GetRecipeListByPseudo" -> list(c, data.recipes.filter { it.author.name.equals(c.query["Pseudo"], true) }, name)
        "GetRecipeById" -> {
            val r = if (c.query["Random"] == "true") data.recipes.random()
            else data.recipe("r" + (c.query["RecipeId"] ?: badParameter())) ?: throw ApiError(404, "recipe-not-found")
            list(c, listOf(r), name)
        }
        "GetMustRecipeList" -> obj("data" to obj("totalItems" to data.selections.size, "adServer" to adServer(name),
            "items" to data.selections.mapIndexed { i, s -> greatClassic(c, i + 1, s) }))
        "GetMustRecipeDetails" -> {
            val s = data.selections.getOrNull((c.query["mustId"]?.toIntOrNull() ?: 0) - 1) ?: throw ApiError(404, "must-not-found")
            val recipes = s.recipes.mapNotNull { data.recipe(it) }
            // A page of the classic's recipes (the widget asks with startindex) is a list like the others; the whole
            // detail (the great classic's screen) groups them, here in the one group of the classic's own recipes.
            if (c.query["startindex"] != null) list(c, recipes, name)
            else obj("data" to obj("adServer" to adServer(name), "items" to listOf(obj("Key" to "classic", "Value" to recipes.map { recipe(c, it) }))))
        }
        "GetAuthentication" -> if (account(c) != null) success("authenticated") else error("Wrong login or password")
        "GetUser" -> c.query["FacebookId"]?.let { id -> facebookLinks[id]?.let { a ->
            val token = "fb-" + java.util.UUID.randomUUID(); facebookSessions[token] = a; user(c, a, token) } ?: error("No user", 34) }
            ?: account(c)?.let { user(c, it) } ?: error("Wrong login or password", 33)
        "UpdateUser" -> account(c)?.takeIf { it.id == c.query["UserId"] }?.let { a ->
            val birth = Regex("(\\d+)/(\\d+)/(\\d+)").matchEntire(c.query["BirthDate"].orEmpty())?.destructured
            profiles[a.id] = obj("email" to c.query["UserEmail"], "firstName" to c.query["FirstName"], "lastName" to c.query["LastName"], "gender" to c.query["Gender"]?.toIntOrNull(),
                "address" to c.query["Address"], "city" to c.query["City"], "postalCode" to c.query["PostalCode"], "countryCode" to c.query["CountryCode"],
                "birthDate" to birth?.let { (d, m, y) -> "$y-$m-${d}T00:00:00Z" }, "nbChildrens" to c.query["NbChildren"]?.toIntOrNull(),
                "isOptin" to (c.query["Optin"] == "true"))
            success("updated")
        } ?: error("Wrong login or password")
        "LinkAccountToFb" -> state.accountById(c.query["UserId"].orEmpty())?.let { a ->
            val id = c.query["FacebookId"] ?: badParameter()
            if (facebookLinks[id].let { it != null && it != a }) error("Facebook account linked to another user")
            else { facebookLinks.values.removeAll { it == a }; facebookLinks[id] = a; success("linked") }
        } ?: error("No user", 34)
        // An unknown e-mail answers with an HTTP error status, which both generations read as the reset's failure.
        "GetUserPassword" -> if (state.accountByEmail(c.query["UserEmail"].orEmpty()) != null) success("sent") else throw ApiError(404, "unknown-email")
        "UnlinkAccountToFb" -> state.accountById(c.query["UserId"].orEmpty())
            ?.let { a -> facebookLinks.values.removeAll { it == a }; success("unlinked") } ?: error("No user", 34)
        "CreateUser" -> state.createAccount(c.query["UserEmail"].orEmpty(), c.query["UserLogin"].orEmpty(), c.query["UserPassword"].orEmpty())
            .let { (a, why) -> if (a != null) user(c, a) else error(why!!, 32) }
        "GetCookbookByUserLogin" -> if (c.query["VersionNumber"] == "1") withAccount(c) { a ->
            // Gen B's cookbook: the recipes themselves, each with the note its owner wrote (an annotation). IsPrivate=true
            // asks for the user's own recipes (those it wrote: no account's username is a data set author's name),
            // RecipeCategoryId for those filed under that category of the account.
            fun own(guid: String) = data.recipe(guid)?.author?.name.equals(a.username, true)
            val category = c.query["RecipeCategoryId"]?.let { id -> a.categories.firstOrNull { it.id == id }?.recipes.orEmpty() }
            val page = list(c, a.favorites.filter { (c.query["IsPrivate"] != "true" || own(it)) && (category == null || it in category) }
                .mapNotNull { data.recipe(it) }, name).jsonObject
            val d = page.getValue("data").jsonObject
            obj("data" to JsonObject(d + ("items" to j(d.getValue("items").jsonArray.map {
                val guid = it.jsonObject.getValue("guid").jsonPrimitive.content
                JsonObject(it.jsonObject + ("privateComment" to j(a.notes[guid])) + ("isPrivate" to j(own(guid))) +
                    ("recipeCategoryId" to j(a.categories.firstOrNull { g -> guid in g.recipes }?.id)))
            }))))
        }
        else withAccount(c) { a ->
            // A page of the cookbook (the widget asks with startindex) is a list like the others; the whole cookbook (the
            // cookbook screen) groups its recipes by dish type, each group under its category.
            val recipes = a.favorites.mapNotNull { data.recipe(it) }
            if (c.query["startindex"] != null) list(c, recipes, name)
            else obj("data" to obj("totalItems" to a.favorites.size, "adServer" to adServer(name), "items" to listOf(obj("Value" to
                recipes.groupBy { it.dishType }.map { (type, group) ->
                    obj("category" to dishType(type), "recipes" to group.map { recipe(c, it) })
                }))))
        }
        "AddRecipeToCookbook" -> withAccount(c) { a ->
            val id = "r" + (c.query["RecipeId"] ?: badParameter())
            data.recipe(id) ?: throw ApiError(404, "recipe-not-found")
            if (id !in a.favorites) a.favorites.add(id)
            c.query["Comment"]?.let { a.notes[id] = it }
            // The recipe is filed under the account's category that the app sends (Gen B: by the recipe's dish type).
            a.categories.firstOrNull { it.id == c.query["CategoryGuid"] }?.let { category ->
                a.categories.forEach { it.recipes.remove(id) }
                category.recipes.add(id)
            }
            success("added")
        }
        // The drawer app names the recipe by its guid; Gen B by its id, or its ids separated by commas (RecipeIds).
        "RemoveRecipeFromCookbook", "RemoveMultipleRecipeFromCookbook" -> withAccount(c) { a ->
            val ids = c.query["RecipeGuid"]?.let { listOf(it) }
                ?: (c.query["RecipeIds"] ?: c.query["RecipeId"]).orEmpty().split(',').filter { it.isNotBlank() }.map { "r$it" }
            if (a.favorites.removeAll(ids)) success("removed") else error("Not in the cookbook")
        }
        "GetShoppingList" -> withAccount(c) { a ->
            val recipes = shoppingLists[a.id].orEmpty().mapNotNull { (id, items) -> data.recipe(id)?.let { it to items } }
            obj("data" to obj("totalItems" to recipes.size, "adServer" to adServer(name), "items" to recipes.map { (r, items) ->
                obj("category" to obj("guid" to r.id, "label" to r.title),
                    "ingredients" to items.map { obj("guid" to it.ingredient.id, "title" to it.ingredient.single, "quantity" to quantity(it)) })
            }))
        }
        "AddIngredientsRecipeToShoppingList" -> withAccount(c) { a ->
            val id = "r" + (c.query["RecipeId"] ?: badParameter())
            val r = data.recipe(id) ?: throw ApiError(404, "recipe-not-found")
            shoppingLists.getOrPut(a.id) { LinkedHashMap() }.getOrPut(id) { r.items.toMutableList() }
            success("added")
        }
        // IngredientList: ingredient guids separated by commas; each leaves every recipe of the list that holds it, and a
        // recipe left with no ingredient leaves the list.
        "RemoveIngredientsFromShoppingList" -> withAccount(c) { a ->
            val guids = c.query["IngredientList"].orEmpty().split(',').filter { it.isNotBlank() }
            val list = shoppingLists[a.id] ?: LinkedHashMap()
            val removed = list.values.map { items -> items.removeAll { it.ingredient.id in guids } }.any { it }
            list.values.removeAll { it.isEmpty() }
            if (removed) success("removed") else error("Not in the shopping list")
        }
        "RemoveAllIngredientsFromShoppingList" -> withAccount(c) { a -> shoppingLists.remove(a.id); success("removed") }
        "SetUserRecipeReview" -> withAccount(c) { a ->
            val id = "r" + (c.query["RecipeId"] ?: badParameter())
            data.recipe(id) ?: throw ApiError(404, "recipe-not-found")
            val rate = c.query["Rate"]?.toIntOrNull()?.takeIf { it in 0..5 } ?: badParameter()
            ownReviews.add(id to SeedReview(a.username, rate, c.query["Review"].orEmpty(), java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString(), 0))
            success("reviewed")
        }
        "GetLastRecipeReviews" -> {
            val r = data.recipe("r" + (c.query["RecipeId"] ?: badParameter())) ?: throw ApiError(404, "recipe-not-found")
            val reviews = reviewsOf(r)
            obj("data" to obj("totalItems" to reviews.size, "items" to reviews.map {
                if (c.query["VersionNumber"] == "1") genBReview(it) else obj("author" to it.person, "rating" to it.rating, "text" to it.content)
            }))
        }
        "GetRecipePicturesByRecipeId" -> {
            val r = data.recipe("r" + (c.query["RecipeId"] ?: badParameter())) ?: throw ApiError(404, "recipe-not-found")
            val pics = r.pictures + uploads.filter { it.first == r.id }.map { it.second }
            obj("data" to obj("totalItems" to pics.size, "adServer" to adServer(name), "items" to pics.map { pic ->
                obj("picture" to listOf(obj("name" to "picture320x480", "url" to c.picture(pic), "guid" to pic), obj("name" to "picture110x82", "url" to c.picture(pic), "guid" to pic)))
            }))
        }
        "ReportRecipePicture" -> if (c.query["PictureGuid"].isNullOrEmpty()) error("No picture") else success("reported")
        // Minute videos and technique videos: the data set's recipe videos, by dish type.
        "GetAllCategoriesMinuteMarmiton", "GetAllCategoriesVideoTechniques" -> obj("data" to obj("adServer" to adServer(name), "items" to
            data.recipes.filter { it.video != null }.map { it.dishType }.distinct().map { dishType(it) }))
        "GetMinuteMarmitonByCategory", "GetVideoList" -> {
            val videos = data.recipes.filter { it.video != null && it.dishType == (c.query["CategoryToken"] ?: c.query["Theme"]) }
            obj("data" to obj("totalItems" to videos.size, "adServer" to adServer(name), "items" to videos.map { video(c, it) }))
        }
        // Gen B's search filters: the data set's, each a grid of values that the search takes under the filter's id, then
        // those that the recipes back: the least review mark (stars, one value), their ingredients (chips picked from the
        // fridge's shelves) and their Nutri-Score grades (a cell of the grade's colour each).
        "GetFilters" -> {
            val colours = mapOf("a" to "#038141", "b" to "#85BB2F", "c" to "#FECB02", "d" to "#EE8100", "e" to "#E63E11")
            val filters = data.filters.map { it to 0 } + listOf(
                Filter("Rating", "Note", (1..5).map { "$it" to if (it < 5) "$it/5 et plus" else "5/5" }) to 5,
                Filter("Ingredient", "Ingrédients", emptyList()) to 1,
                Filter("NutriScore", "Nutri-Score", data.recipes.mapNotNull { it.nutri }.distinct().sorted().map { it to colours.getValue(it) }) to 6)
            obj("data" to obj("totalItems" to filters.size, "items" to filters.mapIndexed { i, (f, type) ->
                obj("id" to i + 1, "order" to i + 1, "title" to f.title, "type" to type, "allowMultiSelection" to (type != 5), "hidden" to false,
                    "queryKey" to f.id, "values" to f.values.mapIndexed { j, (id, label) -> obj("id" to id, "label" to label, "order" to j + 1, "queryValue" to id) })
            }))
        }
        // Gen B's lists: a selection (SelectionId: its rank from 1, as the great classics) and the recipes in season.
        "GetRecipeListBySelectionIdAndRecipeType" -> {
            val s = data.selections.getOrNull((c.int("SelectionId") ?: 0) - 1) ?: throw ApiError(404, "selection-not-found")
            list(c, s.recipes.mapNotNull { data.recipe(it) }, name)
        }
        "GetLastSeasonSuggestion" -> list(c, data.recipes.filter { java.time.LocalDate.now().monthValue in it.months }, name)
        // Gen B's player: one video by its id (a recipe's video has the number of the recipe's id).
        "GetVideoByVideoId" -> {
            val r = data.recipes.firstOrNull { it.video != null && num(it.id) == c.int("videoId") } ?: throw ApiError(404, "video-not-found")
            obj("data" to obj("totalItems" to 1, "adServer" to adServer(name), "items" to listOf(video(c, r))))
        }
        "AddRecipePicture" -> withAccount(c) { _ ->
            val id = "r" + (c.query["RecipeId"] ?: badParameter())
            data.recipe(id) ?: throw ApiError(404, "recipe-not-found")
            if (c.bytes.isEmpty()) error("No picture") else {
                val name = (c.query["FileName"] ?: badParameter()).substringBeforeLast('.')
                uploads += id to name
                success(c.picture(name))
            }
        }
        // Gen B's home tabs: videos, trending searches, the cookbook's categories (the account's book categories) and the
        // fridge's shelves (one a dish type, with the ingredients its recipes use first).
        "GetLastVideos" -> {
            // In the order sent (orderBy: date, views, shares; "default" keeps the data set's order).
            val videos = data.recipes.filter { it.video != null }.let { v ->
                when (c.query["orderBy"]) {
                    "date" -> v.sortedByDescending { it.videoDate }
                    "views" -> v.sortedByDescending { it.videoViews }
                    "shares" -> v.sortedByDescending { it.videoShares }
                    else -> v
                }
            }
            val start = (c.query["startindex"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
            obj("data" to obj("totalItems" to videos.size, "adServer" to adServer(name), "items" to videos.drop(start - 1)
                .take(c.query["itemsperpage"]?.toIntOrNull() ?: videos.size).map { JsonObject(video(c, it).jsonObject + ("recipeId" to j(num(it.id)))) }))
        }
        "GetSearchTrends" -> {
            val types = data.recipes.groupBy { it.dishType }.entries.sortedByDescending { it.value.size }
            obj("data" to obj("totalItems" to types.size, "items" to types.take(c.query["itemsperpage"]?.toIntOrNull() ?: types.size)
                .mapIndexed { i, (type, recipes) ->
                    val label = dishType(type).getValue("label").jsonPrimitive.content
                    obj("label" to label, "title" to label, "subtitle" to "${recipes.size}", "order" to i + 1,
                        "deepLink" to obj("scheme" to "search_keywords", "parameters" to listOf(obj("key" to "keywords", "value" to type))))
                }))
        }
        "GetAllCategories" -> {
            val categories = c.query["UserId"]?.let { state.accountById(it) }?.categories.orEmpty()
            obj("data" to obj("totalItems" to categories.size, "items" to categories.map { obj("guid" to it.id, "token" to it.id, "label" to it.title) }))
        }
        // Gen B's cookbook editor renames one of the account's categories.
        "UpsertCategory" -> {
            val category = c.query["UserId"]?.let { state.accountById(it) }?.categories?.firstOrNull { it.id == c.query["CategoryId"] }
                ?: throw ApiError(404, "category-not-found")
            category.title = c.query["Label"] ?: badParameter()
            success("renamed")
        }
        "ChangeRecipesCategoryFromCookbook" -> state.accountById(c.query["UserId"].orEmpty())?.let { a ->
            val target = a.categories.firstOrNull { it.id == c.query["CategoryId"] } ?: throw ApiError(404, "category-not-found")
            val ids = c.query["RecipeIds"].orEmpty().split(',').filter { it.isNotBlank() }.map { "r$it" }.filter { it in a.favorites }
            a.categories.forEach { it.recipes.removeAll(ids) }
            target.recipes.addAll(ids)
            success("moved")
        } ?: error("No user", 34)
        "GetAllIngredients" -> {
            val seen = HashSet<String>()
            val shelves = data.recipes.groupBy { it.dishType }.map { (type, recipes) ->
                type to recipes.flatMap { r -> r.items.map { it.ingredient } }.filter { seen.add(it.token) }
            }.filter { it.second.isNotEmpty() }
            obj("data" to obj("totalItems" to shelves.size, "items" to shelves.map { (type, ingredients) ->
                obj("id" to type, "name" to dishType(type).getValue("label").jsonPrimitive.content, "ingredients" to ingredients.map {
                    obj("id" to it.token, "name" to it.single)
                })
            }))
        }
        // Gen B's audience counter: counts the hit; the app counts its own hits of the month when the answer has a message.
        "mmtandallsas" -> obj("message" to "Hit ${++audienceHits} counted")
        else -> throw ApiError(404, "service-not-found")
    }

    /** Gen B's home blocks: the selections (the first a rectangle, the others squares), then a swipe cell of the deals. */
    private fun genBHome(c: Call): JsonElement {
        val blocks = data.selections.mapIndexed { i, s ->
            obj("type" to "selection", "format" to if (i == 0) 1 else 2, "order" to i + 1, "headerTitle" to if (i == 0) "Nos sélections" else null,
                "title" to s.name, "subTitle" to s.catchPhrase,
                "pictures" to s.recipes.mapNotNull { data.recipe(it) }.take(1).flatMap { pictures(c, it) },
                "deeplink" to obj("scheme" to "selection", "parameters" to listOf(obj("key" to "id", "value" to "${i + 1}"))))
        } + obj("type" to "deal", "format" to 11, "order" to data.selections.size + 1, "headerTitle" to "Bons plans",
            "deeplink" to obj("scheme" to "deal", "parameters" to emptyList<Any>()))
        return obj("data" to obj("totalItems" to blocks.size, "adServer" to adServer("GetHome"), "items" to blocks))
    }

    private fun video(c: Call, r: Recipe) = obj(
        "videoId" to num(r.id), "duration" to (r.prep + r.cook) * 60, "title" to r.title, "thumbnail" to c.picture("video-" + r.id),
        "url" to c.base + "/videos/" + r.video, "sdURL" to c.base + "/videos/" + r.video,
        "pageUrl" to c.base + "/recipes/" + r.id, "pageURL" to c.base + "/recipes/" + r.id,
        "text" to r.steps.joinToString("\n") { it.text }, "difficulty" to r.difficulty, "viewCount" to r.videoViews, "shareCount" to r.videoShares,
        "recipeId" to num(r.id), "hdURL" to c.base + "/videos/" + r.video, "pagedURL" to c.base + "/recipes/" + r.id,
    )

    private fun account(c: Call) =
        state.checkCredentials(c.query["UserLogin"].orEmpty(), c.query["UserPassword"].orEmpty())
            ?: facebookSessions[c.query["UserPassword"]]?.takeIf { it.username.equals(c.query["UserLogin"], true) }

    private fun withAccount(c: Call, block: (Account) -> JsonElement): JsonElement =
        account(c)?.let(block) ?: error("Wrong login or password")

    private fun success(message: String) = obj("success" to obj("message" to message))
    private fun error(message: String, code: Int? = null) =
        obj("error" to if (code == null) obj("message" to message) else obj("message" to message, "code" to code))

    /** Gen B reads the login and the password it signed in with (login, password) besides the drawer app's pseudo. */
    private fun user(c: Call, a: Account, password: String? = c.query["UserPassword"]) = obj("data" to obj("items" to listOf((obj("pseudo" to a.username, "login" to a.username,
        "password" to password, "guid" to a.id, "email" to a.email,
        "facebookId" to facebookLinks.entries.firstOrNull { it.value == a }?.key?.toLongOrNull()) + profiles[a.id].orEmpty())
        .filterValues { it != JsonNull })))

    private fun num(id: String) = id.filter { it.isDigit() }.toIntOrNull() ?: 0

    /** A recipe's reviews, each under its author's name. */
    private fun reviewsOf(r: Recipe): List<SeedReview> =
        r.seedReviews.map { SeedReview(data.persons[it.person] ?: it.person, it.rating, it.content, it.date, it.likes) } +
            ownReviews.filter { it.first == r.id }.map { it.second }

    /** Gen B's review: the author as an object, and the date it was published (an ISO date, as Gen B parses it). */
    private fun genBReview(v: SeedReview) = obj("author" to obj("pseudo" to v.person), "rating" to v.rating, "text" to v.content, "published" to v.date)

    private fun rating(r: Recipe) = reviewsOf(r).map { it.rating }.average().let { if (it.isNaN()) 0 else it.roundToInt() }

    private fun quantity(i: Item) = listOfNotNull(i.quantity?.let(::quantityText), i.unit?.short).joinToString(" ")

    private fun adServer(page: String) = obj(
        "siteId" to 24255, "pageId" to (page.hashCode() and 0xfffff), "target" to "", "formatTop" to 7747, "formatBottom" to 7749, "formatCenter" to 7748,
        "formatInterstitial" to 7750, "formatPreroll" to 16231, "formatPostroll" to 23500, "formatSwipe" to 23499,
        "formatAnalytics" to 22884,
    )

    private fun list(c: Call, recipes: List<Recipe>, page: String): JsonElement {
        val index = c.query["Index"]?.toIntOrNull()?.coerceAtLeast(1)
        val start = index?.let { (it - 1) * 10 + 1 } ?: (c.query["startindex"] ?: c.query["StartIndex"])?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val count = if (index != null) 10 else (c.query["itemsperpage"] ?: c.query["ItemsPerPage"])?.toIntOrNull() ?: recipes.size
        return obj("data" to obj("totalItems" to recipes.size, "itemsPerPage" to count, "adServer" to adServer(page),
            "items" to recipes.drop(start - 1).take(count).map { recipe(c, it) }))
    }

    private fun greatClassic(c: Call, id: Int, s: Selection) = obj(
        "id" to id, "title" to s.name, "description" to s.catchPhrase,
        "pictures" to s.recipes.mapNotNull { data.recipe(it) }.take(1).flatMap { pictures(c, it) },
    )

    private fun pictures(c: Call, r: Recipe) = r.pictures.flatMap { pic ->
        listOf("picture320x184", "picture220x170", "picture110x82", "80x80").map { obj("name" to it, "url" to c.picture(pic), "guid" to pic) }
    }

    /** A difficulty or cost as its rank (from 1) among the data set's filter values. */
    private fun level(filter: String, value: String) =
        ((data.filters.firstOrNull { it.id == filter }?.values?.indexOfFirst { it.first == value } ?: -1) + 1).coerceAtLeast(1)

    /** A dish type under the data set's words for it (its dishType filter's value). */
    private fun dishType(type: String) = obj("guid" to type, "token" to type, "label" to
        (data.filters.firstOrNull { it.id == "dishType" }?.values?.firstOrNull { it.first == type }?.second ?: type))

    /**
     * Gen B's feed (its VersionNumber=1) takes the ingredients by sub-recipe, the steps and the authors as objects, and the
     * recipe's video (the one GetVideoByVideoId plays) where it has one.
     */
    private fun recipe(c: Call, r: Recipe): JsonElement = if (c.query["VersionNumber"] != "1") recipeA(c, r) else
        JsonObject(recipeA(c, r).jsonObject + GenBServices.recipeJson(c, data, r).jsonObject.filterKeys { it in setOf("ingredients", "steps", "author") } +
            ("reviews" to j(reviewsOf(r).map { genBReview(it) })) + ("video" to (r.video?.let { video(c, r) } ?: JsonNull)))

    private fun recipeA(c: Call, r: Recipe) = obj(
        "id" to num(r.id), "guid" to r.id, "title" to r.title, "author" to r.author.name, "dishType" to dishType(r.dishType),
        "difficulty" to level("difficulty", r.difficulty), "cost" to level("cost", r.cost),
        "preparationTime" to "${r.prep}", "cookingTime" to "${r.cook}", "servings" to "${r.servings}",
        "ingredientList" to r.items.joinToString("\n") { listOf(quantity(it), it.ingredient.single).filter { s -> s.isNotEmpty() }.joinToString(" ") },
        "preparationList" to r.steps.joinToString("\n") { it.text },
        "pageURL" to c.base + "/recipes/" + r.id, "picturesCount" to r.pictures.size, "pictures" to pictures(c, r),
        "rating" to rating(r), "ratingCount" to reviewsOf(r).size, "canComment" to true,
        "reviews" to reviewsOf(r).map { obj("pseudo" to it.person, "rating" to it.rating, "content" to it.content) },
    )
}
