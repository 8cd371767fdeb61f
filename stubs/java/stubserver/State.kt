// Stand-in for the app's REST API server: the in-memory state (accounts with hashed passwords, expiring
// tokens, profiles, favorites, notes, reviews with likes and reports, uploaded pictures) and the endpoints.
package stubserver

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

internal class Category(val id: String, var title: String) {
    val recipes = mutableListOf<String>()
}

internal class Account(
    val id: String, val email: String, val username: String,
    val salt: String, val hash: String, val registered: LocalDate,
) {
    var perso: JsonObject = obj()
    var home: JsonObject? = null
    var diets: List<String> = emptyList()
    var filterIngredients: List<Ingredient> = emptyList()
    var equipments: List<String> = emptyList()
    val preferences = mutableMapOf("optInMainNewsletter" to false, "optInPartners" to false, "optInPush" to false)

    /** Favorite recipe ids, newest first; the "all" book category. */
    val favorites = mutableListOf<String>()
    /** Book categories; their ids are the server's, which Gen B's CategoryGetter names. */
    val categories = listOf(
        Category("0d5b66f7-da3d-4e4a-beeb-c4dc6b0228ae", "Entrées"), Category("b5489f97-b357-42e9-876f-541cfb53665d", "Plats"),
        Category("2d65ed91-6e30-4912-ba58-821b5e1e18dc", "Desserts"),
    )
    val notes = mutableMapOf<String, String>()
}

internal class Review(
    val id: String, val recipeId: String, val authorId: String, val authorName: String,
    val rating: Int, val content: String, val date: String, private val seedLikes: Int,
) {
    val likers = mutableSetOf<String>()
    val likes get() = seedLikes + likers.size
}

internal class Report(val targetId: String, val accountId: String, val blockReview: Boolean, val blockUser: Boolean)
internal class Upload(val id: String, val recipeId: String, val credits: String)
private class Token(val accountId: String, val expires: Long)

internal class State(private val data: Data) {
    private val accounts = LinkedHashMap<String, Account>()
    private val access = HashMap<String, Token>()
    private val refresh = HashMap<String, Token>()
    private val reviews = data.recipes.flatMap { r ->
        r.seedReviews.mapIndexed { i, s -> Review("${r.id}-rv${i + 1}", r.id, s.person, data.persons.getValue(s.person), s.rating, s.content, s.date, s.likes) }
    }.toMutableList()
    private val reports = mutableListOf<Report>()
    private val pictures = mutableListOf<Upload>()
    val uploads = HashMap<String, Pair<String, ByteArray>>()
    private var counter = 0
    private val random = SecureRandom()

    private val genA = GenAServices(data, this)
    internal val flyMenu = FlyMenuServices(data, this)

    /** The account with this username (or e-mail) and password, or null (for the drawer app's services). */
    internal fun checkCredentials(name: String, password: String): Account? =
        accounts.values.firstOrNull { it.username.equals(name, true) || it.email.equals(name, true) }
            ?.takeIf { it.hash == hash(it.salt, password) }

    /** A new account from the older generations' CreateUser, or the reason it can't be made: "Duplicate user login"/"Duplicate Email". */
    internal fun createAccount(email: String, username: String, password: String): Pair<Account?, String?> {
        if (!validUsername(username) || password.isEmpty() || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return null to "Invalid parameters"
        if (findUser(username) != null) return null to "Duplicate user login"
        if (accounts.values.any { it.email.equals(email, true) }) return null to "Duplicate Email"
        val salt = newToken()
        val a = Account("acc-${++counter}", email, username, salt, hash(salt, password), LocalDate.now(ZoneOffset.UTC))
        accounts[a.id] = a
        return a to null
    }

    /** The account with this id (the older generations' UserId), or null. */
    internal fun accountById(id: String): Account? = accounts[id]

    /** The account with this e-mail, or null (the older generations' password reset). */
    internal fun accountByEmail(email: String): Account? = accounts.values.firstOrNull { it.email.equals(email, true) }

    /** The answer of the older generations' web services (json.svc, app settings, push), or null. */
    internal fun genARoute(c: Call): JsonElement? = genA.route(c)

    fun route(c: Call): JsonElement {
        val p = c.path
        fun at(method: String, vararg parts: String) =
            c.method == method && p.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == p[it] }
        flyMenu.route(c)?.let { return it }
        return when {
            at("POST", "account", "check-username") -> checkUsername(c)
            at("POST", "account", "register") -> register(c)
            at("POST", "account", "login") -> login(c)
            at("POST", "account", "refresh") -> refreshSession(c)
            at("POST", "account", "delete") -> deleteAccount(c)
            at("GET", "profile") -> result(profile(c, user(c)!!))
            at("POST", "profile") -> result(profile(c, editProfile(c, user(c)!!)))
            at("GET", "home", "discover") -> result(discoverHome(c))
            at("GET", "home", "custom") -> result(customHome(c))
            at("GET", "recipes", "*") -> recipe(p[1]).let { r -> withAds(result(recipeJson(c, r, user(c, false))), "/recipes/", r.ads, "recipe_id" to p[1]) }
            at("PUT", "recipes", "*", "notes") || at("POST", "recipes", "*", "notes") -> saveNote(c, recipe(p[1]))
            at("GET", "recipes", "*", "pictures") -> recipe(p[1]).let { r -> page(c, picturesOf(r).map { pictureJson(c, it.id, it.credits, it.recipeId != "") }) }
            at("POST", "recipes", "*", "pictures") -> result(uploadPicture(c, recipe(p[1])))
            at("POST", "pictures", "*", "report") -> reportPicture(c, p[1])
            at("GET", "recipes", "*", "reviews") -> listReviews(c, recipe(p[1]))
            at("POST", "recipes", "*", "reviews") -> result(postReview(c, recipe(p[1])))
            at("POST", "recipes", "*", "reviews", "*", "like") -> likeReview(c, review(p[1], p[3]), true)
            at("DELETE", "recipes", "*", "reviews", "*", "like") -> likeReview(c, review(p[1], p[3]), false)
            at("POST", "recipes", "*", "reviews", "*", "report") -> reportReview(c, review(p[1], p[3]))
            at("GET", "search") -> search(c)
            at("GET", "search", "autocomplete") -> result(autocomplete(c.query["search"].orEmpty()))
            at("GET", "search", "filters") -> result(data.filters.map { f ->
                obj("id" to f.id, "title" to f.title, "values" to f.values.map { obj("id" to it.first, "title" to it.second) })
            })
            at("GET", "selections") -> result(data.selections.map { selectionJson(c, it) })
            at("GET", "selections", "*", "recipes") -> data.selections.firstOrNull { it.id == p[1] }
                ?.let { s -> page(c, s.recipes.map { summary(c, recipe(it)) }) } ?: throw ApiError(404, "selection-not-found")
            at("GET", "author", "*", "recipes") -> data.authors[p[1]]
                ?.let { a -> page(c, data.recipes.filter { it.author == a }.map { summary(c, it) }) } ?: throw ApiError(404, "author-not-found")
            at("GET", "book", "categories") -> bookCategories(c, user(c)!!)
            at("GET", "book", "categories", "*", "recipes") -> page(c, category(user(c)!!, p[2]).map { summary(c, recipe(it)) })
            at("DELETE", "book", "categories", "*", "recipes") -> removeFromCategory(c, user(c)!!, p[2])
            at("POST", "book", "recipes", "*") -> addToBook(c, user(c)!!, recipe(p[2]))
            at("DELETE", "book", "recipes", "*") -> removeFromBook(user(c)!!, p[2])
            at("GET", "general", "ingredients", "autocomplete") -> result(ingredientSuggestions(c.query["search"].orEmpty()))
            else -> {
                System.err.println("StubServer: no endpoint for ${c.method} /${p.joinToString("/")}")
                throw ApiError(404, "not-found")
            }
        }
    }

    // ---- envelopes

    private fun result(data: Any?) = obj("meta" to meta(), "data" to data)
    private fun ok() = obj("meta" to meta())

    /** A page's ad slots: the formats it authorizes (meta.ads) and its ads' targeting (meta.screen.ad). */
    private fun withAds(answer: JsonObject, target: String, formats: String, vararg ad: Pair<String, Any?>) =
        JsonObject(answer + ("meta" to JsonObject((answer["meta"] as JsonObject) +
            mapOf("ads" to obj("target" to target, "authorizedFormats" to formats), "screen" to obj("ad" to obj(*ad))))))

    /** ResultPaginatedDTO: page (from 1) and limit (default 20) from the query. */
    private fun page(c: Call, items: List<JsonElement>): JsonObject {
        val page = try { c.int("page") ?: 1 } catch (e: ApiError) { throw ApiError(400, "invalid-pagination") }
        val limit = try { c.int("limit") ?: 20 } catch (e: ApiError) { throw ApiError(400, "invalid-pagination") }
        if (page < 1 || limit !in 1..100) throw ApiError(400, "invalid-pagination")
        // stubserver.maxPerPage caps the page size (as servers do), so that the small data set spans several pages.
        val perPage = minOf(limit, Integer.getInteger("stubserver.maxPerPage") ?: limit)
        val from = minOf((page - 1).toLong() * perPage, items.size.toLong()).toInt()
        return obj("meta" to meta(total = items.size, perPage = perPage), "data" to items.subList(from, minOf(from + perPage, items.size)))
    }

    // ---- accounts and tokens

    private fun newToken() = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun session(a: Account): JsonObject {
        val now = System.currentTimeMillis()
        val accessToken = newToken()
        val refreshToken = newToken()
        access[accessToken] = Token(a.id, now + 1000L * (Integer.getInteger("stubserver.tokenSeconds") ?: 3600))
        refresh[refreshToken] = Token(a.id, now + 1000L * (Integer.getInteger("stubserver.refreshSeconds") ?: 30 * 86400))
        return obj("accessToken" to accessToken, "refreshToken" to refreshToken)
    }

    private fun accountWithSession(c: Call, a: Account) =
        result(obj("session" to session(a), "account" to obj("id" to a.id, "email" to a.email, "profile" to profile(c, a))))

    /** The account behind the bearer token; without a token, null when not [required]. */
    internal fun user(c: Call, required: Boolean = true): Account? {
        val token = c.token ?: if (required) throw ApiError(401, "token-not-found") else return null
        val t = access[token] ?: throw ApiError(401, "token-invalid")
        if (t.expires < System.currentTimeMillis()) throw ApiError(401, "token-expired")
        return accounts[t.accountId] ?: throw ApiError(401, "token-invalid")
    }

    private fun findUser(name: String) = accounts.values.firstOrNull { it.username.equals(name, true) }
    private fun validUsername(name: String) = Regex("[A-Za-z0-9_.-]{3,30}").matches(name)

    private fun freeUsername(base: String): String =
        generateSequence(1) { it + 1 }.map { "$base$it" }.first { findUser(it) == null }

    private fun checkUsername(c: Call): JsonElement {
        val name = (c.body as? JsonObject)?.get("username")?.jsonPrimitive?.contentOrNull
        return result(when {
            name == null -> obj("status" to "available", "suggestion" to freeUsername("cuisinier" + (100 + random.nextInt(900))))
            !validUsername(name) -> obj("status" to "invalid", "message" to "The username must be 3 to 30 characters: letters, digits, . _ -")
            findUser(name) != null -> obj("status" to "already-used", "suggestion" to freeUsername(name), "message" to "This username is already taken")
            else -> obj("status" to "available")
        })
    }

    private fun register(c: Call): JsonElement {
        val b = c.json()
        val email = b.text("email") ?: badParameter()
        val password = b.text("password") ?: badParameter()
        val username = b.text("username") ?: badParameter()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiError(400, "invalid-email")
        if (!validUsername(username)) throw ApiError(400, "invalid-username")
        if (password.length < 8 || password.none { it.isUpperCase() } || password.none { it.isDigit() } || password.all { it.isLetterOrDigit() })
            throw ApiError(400, "password-too-weak")
        if (findUser(username) != null) throw ApiError(409, "username-already-used")
        if (accounts.values.any { it.email.equals(email, true) }) throw ApiError(409, "email-already-used")
        val salt = newToken()
        val a = Account("acc-${++counter}", email, username, salt, hash(salt, password), LocalDate.now(ZoneOffset.UTC))
        val profile = b["profile"] as? JsonObject ?: obj()
        applyProfile(a, profile)
        accounts[a.id] = a
        return accountWithSession(c, a)
    }

    private fun login(c: Call): JsonElement {
        val b = c.json()
        val name = b.text("usernameOrEmail") ?: badParameter()
        val password = b.text("password") ?: badParameter()
        val a = accounts.values.firstOrNull { it.username.equals(name, true) || it.email.equals(name, true) }
        if (a == null || a.hash != hash(a.salt, password)) throw ApiError(401, "wrong-credentials")
        return accountWithSession(c, a)
    }

    private fun refreshSession(c: Call): JsonElement {
        val token = c.json().text("refreshToken") ?: badParameter()
        val t = refresh.remove(token) ?: throw ApiError(401, "token-invalid")
        if (t.expires < System.currentTimeMillis()) throw ApiError(401, "token-expired")
        val a = accounts[t.accountId] ?: throw ApiError(401, "token-invalid")
        return result(session(a))
    }

    private fun deleteAccount(c: Call): JsonElement {
        val a = user(c)!!
        accounts.remove(a.id)
        access.values.removeIf { it.accountId == a.id }
        refresh.values.removeIf { it.accountId == a.id }
        return ok()
    }

    // ---- profile

    private fun profile(c: Call, a: Account) = obj(
        "id" to a.id,
        "hashId" to hash("", a.id).take(16),
        "username" to a.username,
        "registrationDate" to a.registered.toString(),
        "avatar" to c.picture("avatar-${a.id}"),
        "persoInfo" to obj(
            "gender" to a.perso["gender"], "birthday" to a.perso["birthday"],
            "lookingFor" to (a.perso["lookingFor"] ?: JsonArray(emptyList())), "skills" to a.perso["skills"],
        ),
        "homeInfo" to a.home,
        "dietPrefInfo" to obj("diets" to a.diets, "filterIngredients" to a.filterIngredients.map { liteJson(it) }),
        "equipmentsInfo" to a.equipments,
        "preferences" to obj("optInMainNewsletter" to a.preferences["optInMainNewsletter"], "optInPartners" to a.preferences["optInPartners"]),
    )

    private fun editProfile(c: Call, a: Account): Account = a.also { applyProfile(it, c.json()) }

    /** Replaces each section the body carries (a full profile or one section); a null section is left as it was. */
    private fun applyProfile(a: Account, b: JsonObject) {
        // Everything is read and checked before anything changes, so a refused edit changes nothing.
        val perso = (b["persoInfo"] as? JsonObject)?.let { s ->
            val gender = s.text("gender")?.also { if (it !in listOf("M", "F")) badParameter() }
            val birthday = s.text("birthday")?.also { runCatching { LocalDate.parse(it) }.getOrElse { badParameter() } }
            obj("gender" to gender, "birthday" to birthday, "lookingFor" to s.list("lookingFor"), "skills" to s.text("skills"))
        }
        val home = (b["homeInfo"] as? JsonObject)?.let { s ->
            val adult = s["adult"]?.jsonPrimitive?.intOrNull
            if (adult == null) JsonNull else obj("adult" to adult, "child" to (s["child"]?.jsonPrimitive?.intOrNull ?: 0))
        }
        val diet = (b["dietPrefInfo"] as? JsonObject)?.let { s ->
            s.list("diets").distinct() to s.list("filterIngredients").map { data.ingredient(it) ?: throw ApiError(404, "ingredient-not-found") }.distinct()
        }
        perso?.let { a.perso = it }
        home?.let { a.home = it as? JsonObject }
        diet?.let { (diets, ingredients) -> a.diets = diets; a.filterIngredients = ingredients }
        (b["equipmentsInfo"] as? JsonArray)?.let { a.equipments = b.list("equipmentsInfo").distinct() }
        (b["preferences"] as? JsonObject)?.let { s ->
            a.preferences.keys.forEach { k -> s[k]?.jsonPrimitive?.booleanOrNull?.let { a.preferences[k] = it } }
        }
    }

    // ---- recipes

    private fun recipe(id: String) = data.recipe(id) ?: throw ApiError(404, "recipe-not-found")
    private fun reviewsOf(r: Recipe) = reviews.filter { it.recipeId == r.id }
    private fun rating(r: Recipe) = reviewsOf(r).map { it.rating }.average().let { if (it.isNaN()) 0f else (it * 10).roundToInt() / 10f }

    private fun pictureJson(c: Call, id: String, credits: String?, reportable: Boolean) =
        obj("id" to id, "url" to c.picture(id), "credits" to credits, "reportable" to reportable)

    /** The data set's pictures (recipeId left empty: not reportable) and then the ones users sent. */
    private fun picturesOf(r: Recipe) = r.pictures.map { Upload(it, "", r.author.name) } + pictures.filter { it.recipeId == r.id }

    private fun brandJson(a: Author) = obj("id" to a.id, "name" to a.name)

    private fun authorJson(c: Call, a: Author) = if (a.brand) obj(
        "id" to a.id, "name" to a.name, "authorType" to "brand", "logoUrl" to c.picture("logo-${a.id}"),
        "taboolaEnabled" to false, "nutriscoreEnabled" to true, "ecoscoreEnabled" to true,
    ) else obj("id" to a.id, "name" to a.name, "authorType" to "person", "avatarUrl" to c.picture("avatar-${a.id}"))

    internal fun summary(c: Call, r: Recipe) = obj(
        "id" to r.id, "title" to r.title, "rating" to rating(r), "ratingCount" to reviewsOf(r).size,
        "sponsored" to r.sponsored, "picture" to pictureJson(c, r.pictures.first(), r.author.name, false),
        "hasVideo" to (r.video != null), "brand" to r.author.takeIf { it.brand }?.let { brandJson(it) },
    )

    private fun liteJson(i: Ingredient) = obj("id" to i.id, "token" to i.token, "name" to i.single)

    private fun itemJson(c: Call, item: Item) = obj(
        "ingredient" to obj(
            "id" to item.ingredient.id, "token" to item.ingredient.token,
            "name" to obj("single" to item.ingredient.single, "plural" to item.ingredient.plural),
            "picture" to pictureJson(c, "ing-${item.ingredient.token}", null, false),
        ),
        "quantity" to item.quantity,
        "unit" to item.unit?.let { u ->
            obj("id" to u.id, "shortName" to obj("single" to u.short, "plural" to u.shortPlural), "name" to obj("single" to u.name, "plural" to u.namePlural))
        },
    )

    private fun utensilJson(c: Call, u: Utensil, quantity: Int) = obj(
        "id" to u.id, "name" to u.name, "quantity" to quantity.toFloat(),
        "picture" to pictureJson(c, "utensil-${u.id}", null, false),
        "partnership" to u.partnership?.let { p ->
            obj("text" to p["text"], "strokeText" to p["strokeText"], "url" to p["url"],
                "brand" to p.optStr("brand")?.let { data.authors[it] }?.let { brandJson(it) })
        },
    )

    private fun recipeJson(c: Call, r: Recipe, u: Account?) = obj(
        "id" to r.id, "title" to r.title, "rating" to rating(r), "ratingCount" to reviewsOf(r).size,
        "sponsored" to r.sponsored, "author" to authorJson(c, r.author),
        "pictures" to picturesOf(r).map { pictureJson(c, it.id, it.credits, it.recipeId != "") },
        "picturesCount" to picturesOf(r).size,
        "shareUrl" to "https://www.recipes.example/recipe/${r.id}",
        "cookingTime" to r.cook * 60, "preparationTime" to r.prep * 60, "restTime" to r.rest * 60, "totalTime" to r.total * 60, // seconds
        "cost" to r.cost, "difficulty" to r.difficulty, "dishType" to r.dishType,
        "isStepByStep" to (r.steps.size > 1), "isSeasonal" to (LocalDate.now().monthValue in r.months),
        "nutriScore" to r.nutri, "ecoScore" to r.eco,
        "video" to r.video?.let { obj("dailymotionId" to it, "thumbnailUrl" to c.picture("video-${r.id}"), "title" to r.title, "editor" to r.author.name) },
        "authorNotes" to r.notes,
        "steps" to r.steps.mapIndexed { i, s ->
            // A step lists the recipe's ingredients that its text names.
            val text = norm(s.text)
            obj("id" to "${r.id}-s${i + 1}", "text" to s.text, "duration" to s.minutes,
                "ingredients" to r.items.filter { text.contains(norm(it.ingredient.single)) || text.contains(norm(it.ingredient.plural)) }.map { itemJson(c, it) })
        },
        "servings" to obj("count" to r.servings, "shortUnit" to (r.servingsUnit?.get(0) ?: "pers."), "unit" to (r.servingsUnit?.get(1) ?: "personnes")),
        "ingredientGroups" to listOf(obj("id" to "${r.id}-g1", "name" to null, "items" to r.items.map { itemJson(c, it) })),
        "utensils" to r.utensils.map { utensilJson(c, it.first, it.second) },
        "topReviews" to visibleReviews(r, u).sortedByDescending { it.likes }.take(3).map { reviewJson(c, it, u) },
        "personalNotes" to u?.notes?.get(r.id),
        "bookCategories" to u?.let { a -> listOfNotNull("all".takeIf { r.id in a.favorites }) + a.categories.filter { r.id in it.recipes }.map { it.id } },
    )

    private fun saveNote(c: Call, r: Recipe): JsonElement {
        val a = user(c)!!
        val content = c.json().text("content") ?: badParameter()
        if (content.isBlank()) a.notes.remove(r.id) else a.notes[r.id] = content
        return ok()
    }

    private fun uploadPicture(c: Call, r: Recipe): JsonElement {
        val a = user(c)!!
        if (c.bytes.isEmpty()) badParameter()
        val upload = Upload("up-${++counter}", r.id, a.username)
        uploads[upload.id] = c.contentType.ifEmpty { "image/jpeg" } to c.bytes
        pictures += upload
        return pictureJson(c, upload.id, upload.credits, true)
    }

    private fun reportPicture(c: Call, id: String): JsonElement {
        val a = user(c)!!
        when {
            pictures.any { it.id == id } -> reports += Report(id, a.id, true, false)
            data.recipes.any { id in it.pictures } -> throw ApiError(403, "picture-not-reportable")
            else -> throw ApiError(404, "picture-not-found")
        }
        return ok()
    }

    // ---- reviews

    private fun review(recipeId: String, reviewId: String) =
        reviews.firstOrNull { it.id == reviewId && it.recipeId == recipe(recipeId).id } ?: throw ApiError(404, "review-not-found")

    /** Reviews less those the account reported with blockReview, and those of authors it blocked. */
    private fun visibleReviews(r: Recipe, u: Account?): List<Review> {
        val mine = reports.filter { it.accountId == u?.id }
        return reviewsOf(r).filter { rv -> mine.none { (it.blockReview && it.targetId == rv.id) || (it.blockUser && it.targetId == rv.authorId) } }
    }

    private fun reviewJson(c: Call, rv: Review, u: Account?) = obj(
        "id" to rv.id, "content" to rv.content,
        "author" to obj("id" to rv.authorId, "name" to rv.authorName, "authorType" to "person",
            "avatarUrl" to rv.authorId.takeIf { it in data.persons }?.let { c.picture("avatar-$it") }),
        "date" to rv.date, "rating" to rv.rating, "likesCount" to rv.likes, "isUseful" to u?.let { rv.likers.contains(it.id) },
    )

    private fun listReviews(c: Call, r: Recipe): JsonElement {
        val u = user(c, false)
        val ratings = c.query["rating"].orEmpty().split(',').filter { it.isNotBlank() }.map { it.trim().toIntOrNull() ?: badParameter() }
        val list = visibleReviews(r, u).filter { ratings.isEmpty() || it.rating in ratings }
        val sorted = when (c.query["sort"]) {
            "rating" -> list.sortedByDescending { it.rating }
            "likesCount" -> list.sortedByDescending { it.likes }
            else -> list.sortedByDescending { it.date }
        }
        return page(c, sorted.map { reviewJson(c, it, u) })
    }

    private fun postReview(c: Call, r: Recipe): JsonElement {
        val a = user(c)!!
        val b = c.json()
        val rating = b["rating"]?.jsonPrimitive?.intOrNull?.takeIf { it in 1..5 } ?: badParameter()
        val content = b.text("content")?.trim()?.takeIf { it.isNotEmpty() } ?: badParameter()
        if (reviews.any { it.recipeId == r.id && it.authorId == a.id }) throw ApiError(409, "recipe-already-reviewed")
        val rv = Review("rv-${++counter}", r.id, a.id, a.username, rating, content, java.time.Instant.now().toString(), 0)
        reviews += rv
        return reviewJson(c, rv, a)
    }

    private fun likeReview(c: Call, rv: Review, like: Boolean): JsonElement {
        val a = user(c)!!
        if (like && !rv.likers.add(a.id)) throw ApiError(409, "review-already-liked")
        if (!like) rv.likers.remove(a.id)
        return ok()
    }

    private fun reportReview(c: Call, rv: Review): JsonElement {
        val a = user(c)!!
        val b = c.body as? JsonObject ?: obj()
        val blockReview = b["blockReview"]?.jsonPrimitive?.booleanOrNull ?: false
        val blockUser = b["blockUser"]?.jsonPrimitive?.booleanOrNull ?: false
        reports += Report(rv.id, a.id, blockReview, false)
        if (blockUser) reports += Report(rv.authorId, a.id, false, true)
        return ok()
    }

    // ---- search

    private fun search(c: Call): JsonElement {
        val words = norm(c.query["search"].orEmpty()).split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }
        var list = data.recipes.filter { r -> words.all { r.haystack.contains(it) } }
        data.filters.forEach { f ->
            val values = c.query[f.id].orEmpty().split(',').filter { it.isNotBlank() }
            if (values.isNotEmpty()) list = list.filter { r -> values.any { v -> matches(r, f.id, v) } }
        }
        val sorted = when (c.query["sort"]) {
            "rating" -> list.sortedByDescending { rating(it) }
            "reviewsCount" -> list.sortedByDescending { reviewsOf(it).size }
            else -> list.sortedByDescending { r -> words.count { norm(r.title).contains(it) } * 10 + rating(r) }
        }
        return page(c, sorted.map { summary(c, it) })
    }

    internal fun matches(r: Recipe, filter: String, value: String) = when (filter) {
        "dishType" -> r.dishType == value
        "difficulty" -> r.difficulty == value
        "cost" -> r.cost == value
        "time" -> r.total <= (value.toIntOrNull() ?: badParameter())
        "diet" -> value in r.diets
        else -> false
    }

    private fun <T> suggest(query: String, items: List<T>, names: (T) -> List<String>): List<T> {
        val q = norm(query.trim())
        if (q.isEmpty()) return emptyList()
        // A suggestion matches where one of its words starts with the query; whole-name matches first.
        fun words(name: String) = " " + norm(name).replace(Regex("[^a-z0-9]"), " ")
        return items.filter { i -> names(i).any { words(it).contains(" $q") } }
            .sortedBy { i -> if (names(i).any { norm(it).startsWith(q) }) 0 else 1 }
    }

    private fun autocomplete(query: String) =
        (suggest(query, data.recipes) { listOf(it.title) }.map { it.title } +
            suggest(query, data.ingredients) { listOf(it.single, it.plural) }.map { it.plural }).distinct().take(10)

    private fun ingredientSuggestions(query: String) =
        suggest(query, data.ingredients) { listOf(it.single, it.plural) }.take(10).map { liteJson(it) }

    // ---- home

    private fun selectionJson(c: Call, s: Selection) = obj(
        "id" to s.id, "name" to s.name, "recipesCount" to s.recipes.size,
        "picture" to pictureJson(c, recipe(s.recipes.first()).pictures.first(), null, false),
    )

    private fun recipesBlock(c: Call, type: String, title: String, tag: String, recipes: List<Recipe>) =
        obj("type" to type, "title" to title, "trackingTag" to tag, "recipes" to recipes.map { summary(c, it) })

    private fun discoverHome(c: Call): List<JsonObject> {
        val today = LocalDate.now()
        val day = today.dayOfYear
        val mains = data.recipes.filter { it.dishType == "platprincipal" }
        val selection = data.selections[day % data.selections.size]
        val seasonal = data.recipes.filter { today.monthValue in it.months }
        return listOfNotNull(
            obj("type" to "welcome", "title" to "Bienvenue !", "catchPhrase" to "Des idées de recettes pour tous les jours"),
            recipesBlock(c, "recipesSlider", "Les mieux notées", "top_rated", data.recipes.sortedByDescending { rating(it) }.take(6)),
            obj("type" to "recipe", "title" to "La recette du jour", "recipe" to summary(c, data.recipes[day % data.recipes.size])),
            obj("type" to "ad", "adUnit" to "home_mpu", "sticky" to false),
            obj("type" to "selection", "title" to "Notre sélection", "catchPhrase" to selection.catchPhrase, "selection" to selectionJson(c, selection)),
            obj("type" to "marmitonWeek", "title" to "Le menu de la semaine", "dates" to (0L..6L).map { d ->
                obj("date" to today.plusDays(d).toString(), "recipes" to listOf(summary(c, mains[((day + d) % mains.size).toInt()])))
            }),
            obj("type" to "utensils", "title" to "Les ustensiles du moment",
                "utensils" to data.utensils.values.filter { it.partnership != null }.map { utensilJson(c, it, 1) }),
            seasonal.takeIf { it.isNotEmpty() }?.let { recipesBlock(c, "recipesList", "De saison", "seasonal", it) },
            obj("type" to "askForLocation", "title" to "Des recettes près de chez vous", "summary" to "Autorisez la localisation pour des idées selon votre région."),
        )
    }

    private fun customHome(c: Call): List<JsonObject> {
        val u = user(c, false)
        val diets = u?.diets.orEmpty().filter { d -> data.filters.any { f -> f.id == "diet" && f.values.any { it.first == d } } }
        val excluded = u?.filterIngredients.orEmpty()
        val forYou = data.recipes
            .filter { r -> r.diets.containsAll(diets) && r.items.none { it.ingredient in excluded } }
            .sortedByDescending { rating(it) }.take(6)
        return listOfNotNull(
            obj("type" to "welcome", "title" to (u?.let { "Bonjour ${it.username} !" } ?: "Bonjour !"), "catchPhrase" to "Voici nos idées pour vous"),
            obj("type" to "dietPrefs", "title" to "Vos préférences", "summary" to "Indiquez votre régime et les ingrédients à éviter.")
                .takeIf { u == null || u.diets.isEmpty() },
            recipesBlock(c, "recipesSuggestions", "Pour vous", "suggestions", forYou),
            if (u == null || u.favorites.isEmpty())
                obj("type" to "addRecipeInBook", "title" to "Votre carnet est vide", "summary" to "Ajoutez des recettes à vos favoris pour les retrouver ici.")
            else recipesBlock(c, "recipesList", "Vos favoris", "favorites", u.favorites.take(6).map { recipe(it) }),
            obj("type" to "ad", "adUnit" to "home_mpu", "sticky" to false),
        )
    }

    // ---- book (favorites)

    private fun category(a: Account, id: String): List<String> =
        if (id == "all") a.favorites else a.categories.firstOrNull { it.id == id }?.recipes ?: throw ApiError(404, "book-category-not-found")

    private fun bookCategories(c: Call, a: Account): JsonElement {
        val search = norm(c.query["search"].orEmpty().trim())
        val all = listOf(Triple("all", "Toutes mes recettes", false)) + a.categories.map { Triple(it.id, it.title, true) }
        return page(c, all.filter { norm(it.second).contains(search) }.map { (id, title, removable) ->
            val recipes = category(a, id)
            obj("id" to id, "title" to title, "picture" to recipes.firstOrNull()?.let { pictureJson(c, recipe(it).pictures.first(), null, false) },
                "recipesCount" to recipes.size, "isRemovable" to removable)
        })
    }

    private fun addToBook(c: Call, a: Account, r: Recipe): JsonElement {
        val categoryId = (c.body as? JsonObject)?.text("categoryId")
        val target = categoryId?.takeIf { it != "all" }?.let { id -> a.categories.firstOrNull { it.id == id } ?: throw ApiError(404, "book-category-not-found") }
        if (r.id !in a.favorites) a.favorites.add(0, r.id)
        if (target != null && r.id !in target.recipes) target.recipes.add(0, r.id)
        return ok()
    }

    private fun removeFromBook(a: Account, recipeId: String): JsonElement {
        a.favorites.remove(recipeId)
        a.categories.forEach { it.recipes.remove(recipeId) }
        return ok()
    }

    private fun removeFromCategory(c: Call, a: Account, categoryId: String): JsonElement {
        val ids = (c.body as? JsonArray)?.map { it.jsonPrimitive.content } ?: badParameter()
        category(a, categoryId)
        ids.forEach { id -> if (categoryId == "all") removeFromBook(a, id) else a.categories.first { it.id == categoryId }.recipes.remove(id) }
        return ok()
    }
}

private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
private fun JsonObject.list(key: String) = (this[key] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()
