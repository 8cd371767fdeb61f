package com.calvifen.marmiton.base.model.database;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.calvifen.marmiton.base.model.entity.Author;
import com.calvifen.marmiton.base.model.entity.Brand;
import com.calvifen.marmiton.base.model.entity.Category;
import com.calvifen.marmiton.base.model.entity.CategoryUser;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.DishType;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Ingredient;
import com.calvifen.marmiton.base.model.entity.LastSeasonSuggestion;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.RecipeRecipe;
import com.calvifen.marmiton.base.model.entity.Review;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.entity.SavedSearchFilterIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearchFilterValue;
import com.calvifen.marmiton.base.model.entity.Sharing;
import com.calvifen.marmiton.base.model.entity.Shelf;
import com.calvifen.marmiton.base.model.entity.Step;
import com.calvifen.marmiton.base.model.entity.SubRecipe;
import com.calvifen.marmiton.base.model.entity.TrendingSearch;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.entity.Video;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Single access point to the local database: one DAO per entity, created on first use and all
 * built from one DatabaseHelper. Most public methods catch SQLException themselves, print it and
 * return null, false or 0, so such a result can mean either "nothing stored" or "the query
 * failed". Methods that declare throws SQLException leave the failure to the caller. Save methods
 * write the objects an entity points to before the entity itself, except where noted.
 */
public class DatabaseManager {
    // Get a helper once we've created the manager.
    private final DatabaseHelper helper;

    // The DAO used to deal with the current instance of the Recipe data model.
    private Dao<Recipe, Integer> recipeDao = null;
    // Query for all the recipes for a user.
    private PreparedQuery<Recipe> recipesForUserQuery = null;
    // Query for all the recipes associated with a recipe.
    private PreparedQuery<Recipe> recipesForRecipeQuery = null;

    // The DAO used to deal with the current instance of the Video data model.
    private Dao<Video, Integer> videoDao = null;
    // Query to get all the videos for a user.
    private PreparedQuery<Video> videosForUserQuery = null;

    // The DAO used to deal with the current instance of the DishType data model.
    private Dao<DishType, String> dishTypeDao = null;

    // The DAO used to deal with the current instance of the Category data model.
    private Dao<Category, String> categoryDao = null;

    // The DAO used to deal with the current instance of the Brand data model.
    private Dao<Brand, String> brandDao = null;

    // The DAO used to deal with the current instance of the Picture data model.
    private Dao<Picture, String> pictureDao = null;

    // The DAO used to deal with the current instance of the User data model.
    private Dao<User, String> userDao = null;

    // The DAO used to deal with the current instance of the Review data model.
    private Dao<Review, Integer> reviewDao = null;

    // The DAO used to deal with the current instance of the Ingredient data model.
    private Dao<Ingredient, Integer> ingredientDao = null;

    // The DAO used to deal with the current instance of the Step data model.
    private Dao<Step, Integer> stepDao = null;

    // The DAO used to deal with the current instance of the Author data model.
    private Dao<Author, String> authorDao = null;

    // The DAO used to deal with the current instance of the SubRecipe data model.
    private Dao<SubRecipe, Integer> subRecipeDao = null;

    // The DAO used to deal with the current instance of the RecipeRecipe data model.
    private Dao<RecipeRecipe, Integer> recipeRecipeDao = null;

    // The DAO used for the relation between Users and Categories.
    private Dao<CategoryUser, Integer> categoryUserDao = null;

    // The DAO used to deal with the current instance of the Shelf data model.
    private Dao<Shelf, String> shelfDao = null;

    // The DAO used to deal with the current instance of the FridgeIngredient data model.
    private Dao<FridgeIngredient, String> fridgeIngredientDao = null;

    // The DAO used to deal with the current instance of the Filter data model.
    private Dao<Filter, Integer> filterDao = null;

    // The DAO used to deal with the current instance of the Home data model.
    private Dao<Home, String> homeDao = null;
    // Query to get all Homes for a user.
    private PreparedQuery<Home> homesForUserQuery = null;

    // The DAO used to deal with the current instance of the FilterValue data model.
    private Dao<FilterValue, Integer> filterValueDao = null;
    // Query to get all FilterValue corresponding to a SavedSearch
    private PreparedQuery<FilterValue> filterValueForSavedSearchQuery = null;

    // The DAO used to deal with the current instance of the SavedSearch data model.
    private Dao<SavedSearch, Integer> savedSearchDao = null;
    // Query to get a SavedSearch corresponding to a query
    private PreparedQuery<SavedSearch> savedSearchForQueryQuery = null;

    // The DAO used to deal with the current instance of the SavedSearchFilterValue data model.
    private Dao<SavedSearchFilterValue, String> savedSearchFilterValueDao = null;
    // Query to get all SavedSearchFilterValue for a saved search.
    private PreparedQuery<SavedSearchFilterValue> savedSearchFilterValueForSavedSearchQuery = null;

    // The DAO used to deal with the current instance of the SavedSearchFilterIngredient data model.
    private Dao<SavedSearchFilterIngredient, String> savedSearchFilterIngredient = null;
    // Query to get all SavedSearchFilterIngredient for a saved search.
    private PreparedQuery<SavedSearchFilterIngredient> savedSearchFilterIngredientForSavedSearchQuery = null;

    // The DAO used to deal with the current instance of the TrendingSearch data model.
    private Dao<TrendingSearch, Integer> trendingSearchDao = null;

    // The DAO used to deal with the current instance of the LastSeasonSuggestion data model.
    private Dao<LastSeasonSuggestion, Integer> lastSeasonSuggestionDao = null;

    // The DAO used to deal with the current instance of the Deal data model.
    private Dao<Deal, Integer> dealDao = null;

    // The DAO used to deal with the current instance of the Sharing data model.
    private Dao<Sharing, Integer> sharingDao = null;

    /**
     * Set once by getInstance and never reset, so every caller shares the same helper and DAO
     * cache for the life of the process.
     */
    private static DatabaseManager INSTANCE = null;

    public static synchronized DatabaseManager getInstance(Context context) {
        // The test runs inside a synchronized method, so two threads arriving together still build
        // only one manager. The context is used only on this first call; later calls ignore their
        // argument.
        if (INSTANCE == null) {
            INSTANCE = new DatabaseManager(context);
        }
        return INSTANCE;
    }

    private DatabaseManager(Context context) {
        // The helper is created here and nowhere else; every DAO getter goes through it.
        helper = new DatabaseHelper(context);
    }

    /**
     * Create a new Recipe object in the database
     * @param recipe the Recipe object to create
     */
    public void createOrUpdateRecipe(Recipe recipe) {
        // Order: videos, dish type, brand, author and user first, then pictures, reviews,
        // sub-recipes and steps with their back-reference to this recipe set, then the association
        // rows, and the recipe last. The child saves go through methods that catch their own
        // SQLException, so a failing child does not stop the recipe from being saved. Only the
        // recipe and RecipeRecipe DAO calls made directly here can end the try early, and nothing
        // here rolls back the writes already made.
        try {
            // We need to persist Video, Picture, Author, Ingredient, DishType, Brand, Step, Review & SubRecipe objects.
            if (recipe.getVideo() != null) {
                // A video with no user of its own inherits the recipe's user, so
                // createOrUpdateVideo below also writes that user.
                if (recipe.getUser() != null && recipe.getVideo().getUser() == null) {
                    recipe.getVideo().setUser(recipe.getUser());
                }
                createOrUpdateVideo(recipe.getVideo());
            }
            if (recipe.getAssociatedVideo() != null) {
                createOrUpdateVideo(recipe.getAssociatedVideo());
            }

            if (recipe.getDishType() != null) {
                createOrUpdateDishType(recipe.getDishType());
            }

            if (recipe.getBrand() != null) {
                createOrUpdateBrand(recipe.getBrand());
            }

            if (recipe.getAuthor() != null) {
                createOrUpdateAuthor(recipe.getAuthor());
            }

            if (recipe.getUser() != null) {
                createOrUpdateUser(recipe.getUser());
            }

            if (recipe.getPictures() != null) {
                for (Picture picture : recipe.getPictures()) {
                    // A picture already stored under the same GUID replaces the incoming object.
                    // Only the stored copy's recipe link changes; the incoming picture's other
                    // fields are not written.
                    Picture existingPicture = getPictureWithId(picture.getGuid());
                    if (existingPicture != null) {
                        picture = existingPicture;
                    }
                    picture.setRecipe(recipe);
                    createOrUpdatePicture(picture);
                }
            }

            if (recipe.getReviews() != null) {
                for (Review review : recipe.getReviews()) {
                    review.setRecipe(recipe);
                    createOrUpdateReview(review);
                }
            }

            if (recipe.getSubRecipes() != null) {
                for (SubRecipe subRecipe : recipe.getSubRecipes()) {
                    subRecipe.setRecipe(recipe);
                    createOrUpdateSubRecipe(subRecipe);
                }
            }

            // The isEmpty test only skips an empty loop; null and empty both write no steps.
            if (recipe.getSteps() != null && !recipe.getSteps().isEmpty()) {
                for (Step step : recipe.getSteps()) {
                    step.setRecipe(recipe);
                    createOrUpdateStep(step);
                }
            }

            if (recipe.getAssociatedRecipes() != null) {
                for (Recipe associatedRecipe : recipe.getAssociatedRecipes()) {
                    // Associated recipes go straight to the recipe DAO, not through
                    // createOrUpdateRecipe, so their own pictures, steps and other children are
                    // not written here.
                    getRecipeDao().createOrUpdate(associatedRecipe);
                    // One link row per associated recipe, built as (associatedRecipe, recipe);
                    // getRecipesForRecipe reads these rows back.
                    RecipeRecipe recipeRecipe = new RecipeRecipe(associatedRecipe, recipe);
                    getRecipeRecipeDao().createOrUpdate(recipeRecipe);
                }
            }

            // And finish with the recipe !
            getRecipeDao().createOrUpdate(recipe);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a recipe from the database
     * @param id The recipe ID to fetch
     * @return The recipe with an id corresponding to the recipe ID given in parameter
     */
    public Recipe getRecipeWithId(int id) {
        // Returns null both when no recipe has this id and when the lookup fails. If the
        // association query throws, the recipe is still returned, without its associated recipes
        // set.
        Recipe recipe = null;

        try {
            recipe = getRecipeDao().queryForId(id);
            if (recipe != null) {
                // Affecting the associated recipes
                recipe.setAssociatedRecipes(getRecipesForRecipe(recipe));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return recipe;
    }

    /**
     * Checks if a recipe exists in the database
     * @param id the recipe ID to check
     * @return true if a recipe exists with the ID given in parameter
     */
    public boolean hasRecipeWithId(int id) {
        // False both when the id is absent and when the lookup throws.
        boolean hasRecipe = false;

        try {
            hasRecipe = getRecipeDao().idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasRecipe;
    }

    /**
     * Get the recipes related to the one given in parameter
     * @param recipe the Recipe object we want to find the related recipes
     * @throws SQLException
     * @return collection of Recipe objects
     */
    public Collection<Recipe> getRecipesForRecipe(Recipe recipe)
            throws SQLException {
        // The prepared query is built on first use and kept in a field. Each call rebinds argument
        // 0 to the given recipe, so the binding left on the shared query is always that of the
        // latest call.
        if (recipesForRecipeQuery == null) {
            // Build the prepared query once and reuse it
            recipesForRecipeQuery = makeRecipesForRecipeQuery();
        }
        recipesForRecipeQuery.setArgumentHolderValue(0, recipe);
        return getRecipeDao().query(recipesForRecipeQuery);
    }

    /**
     * Build the query for retrieving the recipes associated to a given recipe
     * @throws SQLException
     * @return a query object to retrieve Recipe objects
     */
    private PreparedQuery<Recipe> makeRecipesForRecipeQuery() throws SQLException {
        // The query leaves a single open argument, idField, and getRecipesForRecipe binds index 0
        // to it; adding another argument ahead of it would shift that index. Link rows are picked
        // by associating_recipe_id, and their associated_recipe_id values select recipes by
        // recipe_id.
        QueryBuilder<RecipeRecipe, Integer> recipeRecipeQb = getRecipeRecipeDao().queryBuilder();
        recipeRecipeQb.selectColumns(new String[]{"associated_recipe_id"});
        SelectArg idField = new SelectArg();
        recipeRecipeQb.where().eq("associating_recipe_id", idField);
        QueryBuilder<Recipe, Integer> recipeQb = getRecipeDao().queryBuilder();
        recipeQb.where().in("recipe_id", recipeRecipeQb);
        return recipeQb.prepare();
    }

    /**
     * Get lighter recipe list, for faster display
     * @param limit the limit, as a long
     * @return a lighter recipe list
     */
    public Collection<Recipe> getLightRecipes(long limit) {
        // Returns null if building or running the query fails.
        Collection<Recipe> recipes = null;

        try {
            recipes =  getRecipeDao().query(makeLightRecipeQuery(limit));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return recipes;
    }

    // Build the query to load only some recipes's columns
    // Do not include "associated_recipes", "image", "ingredients", "keywords", "shortDescription", "steps","videoThumb"
    private PreparedQuery<Recipe> makeLightRecipeQuery(long limit) throws SQLException {
        QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();
        recipesQb.selectColumns(
                "author", "cookingTime", "cost", "difficulty",
                "dish_type", "pictures", "preparationTime", "rating",
                "ratingCount", "title", "video", "guid",
                "brand", "pageURL", "isPrivate",
                "privateComment"
        );
        // Only a positive limit is applied; 0 or less returns every matching recipe.
        if (limit > 0) {
            recipesQb.limit(limit);
        }

        return recipesQb.prepare();
    }

    /**
     * Get recipes from history included in the database
     * @param limit the limit in result number
     * @return a collection of recipes
     */
    public Collection<Recipe> getRecipeHistory(long limit) {
        // Returns null if building or running the query fails.
        Collection<Recipe> recipes = null;

        try {
            recipes =  getRecipeDao().query(makeRecipeHistoryQuery(limit));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return recipes;
    }

    // Build the query to load recipes from history
    private PreparedQuery<Recipe> makeRecipeHistoryQuery(long limit) throws SQLException {
        QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();

        recipesQb.where().gt("history", 0);

        // Same limit rule as the light query: 0 or less means no cap.
        if (limit > 0) {
            recipesQb.limit(limit);
        }

        recipesQb.orderBy("history", false);

        return recipesQb.prepare();
    }

    /**
     * Create a new Video object in the database
     * @param video the video to add
     */
    public void createOrUpdateVideo(Video video) {
        // A null video is ignored. The user is written first so the video row refers to a stored
        // user.
        if (video != null) {
            try {
                // We need to persist User objects.
                if (video.getUser() != null) {
                    createOrUpdateUser(video.getUser());
                }

                getVideoDao().createOrUpdate(video);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get a video object
     * @param id the video ID to fetch
     * @return the correpsonding Video object
     */
    public Video getVideoWithId(int id) {
        // Null both when absent and on failure.
        Video video = null;

        try {
            video = getVideoDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return video;
    }

    /**
     * Get a collection of all videos have in the databse
     * @return a collection of Video objects
     */
    public Collection<Video> getVideos() {
        // Null on failure rather than an empty collection.
        Collection<Video> videos = null;

        try {
            videos = getVideoDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return videos;
    }

    /**
     * Checks if a video exists in the database.
     * @param id the video ID to find
     * @return true if a video with the ID provided exists in the database
     */
    public boolean hasVideoWithId(int id) {
        boolean hasVideo = false;

        try {
            hasVideo = getVideoDao().idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasVideo;
    }

    /**
     * Create a new Home object in the database
     * @param home the home to add
     */
    public void createOrUpdateHome(Home home) {
        // The home's user and pictures are written first, each picture pointing back at this home,
        // and the home last. Picture errors are caught per picture and do not stop the home from
        // being saved.
        try {
            // We need to persist User, Picture objects.
            createOrUpdateUser(home.getUser());
            if (home.getPictures() != null) {
                for (Picture picture : home.getPictures()) {
                    picture.setHome(home);
                    createOrUpdatePicture(picture);
                }
            }

            // And finish with the home !
            getHomeDao().createOrUpdate(home);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if data for Home exist in the database
     * @return true if data fro the subitems exist
     */
    public boolean hasHome() {
        // Counts rows; false both for an empty table and when the count fails.
        boolean hasHome = false;
        try {
            if (getHomeDao().countOf() > 0) {
                hasHome = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasHome;
    }

    /**
     * Get all the homes included in the database
     * @return a collection of home objects
     */
    public Collection<Home> getHomes() {
        // Null on failure rather than an empty collection.
        Collection<Home> homes = null;

        try {
            homes =  getHomeDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return homes;
    }

    /**
     * Delete all the homes included in the database
     */
    public void deleteAllHomes() {
        // No condition is added to the delete builder, so every Home row goes.
        try {
            DeleteBuilder<Home, String> deleteBuilder = getHomeDao().deleteBuilder();
            getHomeDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new DishType object in the database
     * @param dishType the dish type to add
     */
    public void createOrUpdateDishType(DishType dishType) {
        // A dish type without a GUID is skipped without a message; the caller still saves the
        // recipe.
        try {
            if (dishType.getGuid() != null) {
                getDishTypeDao().createOrUpdate(dishType);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new Category object in the database
     * @param category the category to add
     */
    public void createOrUpdateCategory(Category category) {
        // Each user is written directly through the user DAO, followed by a CategoryUser link row,
        // and the category last. Any SQLException here stops the remaining users and the category
        // itself.
        try {
            if (category.getUsers() != null) {
                for (User user : category.getUsers()) {
                    getUserDao().createOrUpdate(user);
                    CategoryUser categoryUser = new CategoryUser(category, user);
                    getCategoryUserDao().createOrUpdate(categoryUser);
                }
            }
            getCategoryDao().createOrUpdate(category);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete a Category
     * @param categoryId the id of category to delete
     */
    public void deleteCategory(String categoryId) {
        try {
            getCategoryDao().deleteById(categoryId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a collection of Category objects included in the database
     * @return a collection of Category objects
     */
    public Collection<Category> getCategories() {
        Collection<Category> categories = null;

        try {
            categories =  getCategoryDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Check the presence of categories in the database
     * @return true if there is at least one category in the database
     */
    public boolean hasCategory() {
        // True only for a positive row count; a failed count returns false.
        boolean hasCategory = false;
        try {
            if (getCategoryDao().countOf() > 0) {
                hasCategory = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasCategory;
    }

    /**
     * Check the presence of the category with this id
     * @param id the category id to find
     * @return true if the category exists in the database
     */
    public boolean hasCategoryWithId(String id) {
        boolean hasCategory = false;

        // False both when absent and on failure.
        try {
            hasCategory = getCategoryDao().idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasCategory;
    }

    /**
     * Get a category in the database
     * @param id the category ID to find
     * @return the category with this id
     */
    public Category getCategoryWithId(String id) {
        Category category = null;

        try {
            // Called through the raw DAO type with the id passed as Object, and the result cast
            // back to Category; null when absent or on failure.
            category = (Category) ((Dao) getCategoryDao()).queryForId((Object) id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return category;
    }

    /**
     * Create a new Author object in the database
     * @param author the author to add
     */
    public void createOrUpdateAuthor(Author author) {
        try {
            getAuthorDao().createOrUpdate(author);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new Brand object in the database
     * @param brand the brand to add
     */
    public void createOrUpdateBrand(Brand brand) {
        try {
            getBrandDao().createOrUpdate(brand);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new Review object in the database
     * @param review the review to add
     */
    public void createOrUpdateReview(Review review) {
        try {
            getReviewDao().createOrUpdate(review);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a count of the reviews of a given recipe, using the record ID
     * @param recipeId the id of the recipe we want to count reviews of
     * @return the number of reviews saved for this recipes
     */
    public int getReviewsCountForRecipe(int recipeId) {
        // Returns 0 both when the recipe has no reviews and when the query fails. The recipe id is
        // bound into recipeIdField after the recipe query is attached to the review query and
        // before counting runs; the binding must come before the count.
        int reviewCount = 0;

        try {
            QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();
            SelectArg recipeIdField = new SelectArg();
            recipesQb.where().eq("recipe_id", recipeIdField);

            QueryBuilder<Review, Integer> reviewsQb = getReviewDao().queryBuilder();
            reviewsQb.join(recipesQb);

            recipeIdField.setValue(recipeId);

            // The long count is narrowed to int; only counts above Integer.MAX_VALUE would change
            // value.
            reviewCount = (int) reviewsQb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reviewCount;
    }

    /**
     * Get the all the reviews for a given recipe
     * @param recipeId a recipe ID
     * @return a collection of Review objects corresponding to the recipe
     */
    public Collection<Review> getReviewsForRecipe(int recipeId) {
        // Same query shape and binding order as getReviewsCountForRecipe, but returns the rows;
        // null on failure.
        Collection<Review> reviews = null;

        try {
            QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();
            SelectArg recipeIdField = new SelectArg();
            recipesQb.where().eq("recipe_id", recipeIdField);

            QueryBuilder<Review, Integer> reviewsQb = getReviewDao().queryBuilder();
            reviewsQb.join(recipesQb);

            recipeIdField.setValue(recipeId);

            reviews = reviewsQb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reviews;
    }

    /**
     * Create a new Picture object in the database
     * @param picture the picture used
     */
    public void createOrUpdatePicture(Picture picture) {
        try {
            getPictureDao().createOrUpdate(picture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a picture form the database, using its GUID
     * @param pictureId the pciture ID (a GUID)
     * @return the Picture corresponding to this ID
     */
    public Picture getPictureWithId(String pictureId) {
        Picture picture = null;

        try {
            // Raw lookup like getCategoryWithId. A null result here is what makes the save methods
            // keep the incoming picture instead of a stored one.
            picture = (Picture) ((Dao) getPictureDao()).queryForId((Object) pictureId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return picture;
    }

    /**
     * Get the number of pictures for a recipe, using the ID of the record
     * @param recipeId the id of the recipe used to get the number of pictures
     * @return the number of pictures related to this recipe
     */
    public int getPicturesCountForRecipe(int recipeId) {
        // Returns 0 both when there are no pictures and when the query fails; the id is bound
        // before the count runs, as for reviews.
        int pictureCount = 0;

        try {
            QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();
            SelectArg recipeIdField = new SelectArg();
            recipesQb.where().eq("recipe_id", recipeIdField);

            QueryBuilder<Picture, String> picturesQb = getPictureDao().queryBuilder();
            picturesQb.join(recipesQb);

            recipeIdField.setValue(recipeId);

            pictureCount = (int) picturesQb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return pictureCount;
    }

    /**
     * Get the pictures for a given recipe
     * @param recipeId the record ID for a recipe
     * @return a collection of pictures corresponding to the recipe
     */
    public Collection<Picture> getPicturesForRecipe(int recipeId) {
        // Null on failure rather than an empty collection.
        Collection<Picture> pictures = null;

        try {
            QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();
            SelectArg recipeIdField = new SelectArg();
            recipesQb.where().eq("recipe_id", recipeIdField);

            QueryBuilder<Picture, String> picturesQb = getPictureDao().queryBuilder();
            picturesQb.join(recipesQb);

            recipeIdField.setValue(recipeId);

            pictures = picturesQb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return pictures;
    }

    /**
     * Create a new User object in the database
     * @param user the user to add
     */
    public void createOrUpdateUser(User user) {
        try {
            getUserDao().createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the user corresponding to the id
     * @param userId the user ID
     * @return the correpsonding User object
     */
    public User getUserWithId(String userId) {
        User user = null;

        try {
            // Raw lookup like getCategoryWithId; null when absent or on failure.
            user = (User) ((Dao) getUserDao()).queryForId((Object) userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Check the presence of a User in the database
     * @param userId the user ID to find
     * @return true if a user corresponding to this id
     */
    public boolean hasUserWithId(String userId) {
        boolean hasUser = false;

        try {
            // False both when absent and on failure.
            hasUser = getUserDao().idExists(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasUser;
    }

    /**
     * Get Videos associated to one recipe
     * @param recipe a Recipe object
     * @return a collection of videos related to the recipe
     * @throws SQLException
     */
    public Collection<Video> getVideoForRecipe(Recipe recipe)
            throws SQLException {
        // A new prepared query is built on every call, matching recipe_id against the recipe's id;
        // SQLException reaches the caller.
        QueryBuilder<Video, Integer> videosQb = getVideoDao().queryBuilder();
        videosQb.where().eq("recipe_id", recipe.getRecipeId());
        PreparedQuery<Video> videosForRecipeQuery = videosQb.prepare();
        return getVideoDao().query(videosForRecipeQuery);
    }

    /**
     * Get Homes associated to one recipe
     * @param recipe a Recipe object
     * @return a collection of homes related to the recipe
     * @throws SQLException
     */
    public Collection<Home> getHomeForRecipe(Recipe recipe)
            throws SQLException {
        // Homes are matched on deeplink_id equal to the recipe id together with the type "recipe".
        // A new query is built on every call and SQLException reaches the caller.
        QueryBuilder<Home, String> homesQb = getHomeDao().queryBuilder();
        homesQb.where().eq("deeplink_id", recipe.getRecipeId()).and().eq("type", "recipe");

        PreparedQuery<Home> homesForRecipesQuery = homesQb.prepare();
        return getHomeDao().query(homesForRecipesQuery);
    }

    /**
     * Get Recipes associated to a user
     * @throws SQLException
     * @return a collection of recipes
     */
    public Collection<Recipe> getRecipesForUser()
            throws SQLException {
        Collection<Recipe> recipes = null;

        if (getRecipeDao() != null) {
            QueryBuilder<Recipe, Integer> recipesQb = getRecipeDao().queryBuilder();
            recipesQb.where().isNotNull("user");

            PreparedQuery<Recipe> recipesForUserQuery = recipesQb.prepare();

            recipes = getRecipeDao().query(recipesForUserQuery);
        }
        return recipes;
    }

    /**
     * Get Videos associated to a user
     * @param user a User object
     * @return a collection of videos related to user
     * @throws SQLException
     */
    public Collection<Video> getVideosForUser(User user)
            throws SQLException {
        if (videosForUserQuery == null) {
            // Build the prepared query once and reuse it
            videosForUserQuery = makeVideosForUserQuery();
        }
        return getVideoDao().query(videosForUserQuery);
    }

    /**
     * Build the query for retrieving the videos associated to a user
     * @throws SQLException
     * @return a query object to retrieve Video objects
     */
    private PreparedQuery<Video> makeVideosForUserQuery() throws SQLException {
        QueryBuilder<Video, Integer> videosQb = getVideoDao().queryBuilder();
        videosQb.where().isNotNull("user");
        return videosQb.prepare();
    }

    /**
     * Get Homes associated to a user
     * @param user a User object
     * @return a collection of homes related to user
     * @throws SQLException
     */
    public Collection<Home> getHomesForUser(User user)
            throws SQLException {
        if (homesForUserQuery == null) {
            // Build the prepared query once and reuse it
            homesForUserQuery = makeHomesForUserQuery();
        }
        return getHomeDao().query(homesForUserQuery);
    }

    /**
     * Build the query for retrieving the homes associated to a user
     * @throws java.sql.SQLException
     * @return a query object to retrieve Home objects
     */
    private PreparedQuery<Home> makeHomesForUserQuery() throws SQLException {
        QueryBuilder<Home, String> homesQb = getHomeDao().queryBuilder();
        homesQb.where().isNotNull("user");
        return homesQb.prepare();
    }

    /**
     * Delete all the Category included in the database
     */
    public void deleteAllCategories() {
        try {
            // No condition is added to the delete builder, so every Category row goes.
            DeleteBuilder<Category, String> deleteBuilder = getCategoryDao().deleteBuilder();
            getCategoryDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new SubRecipe object in the database
     * @param subRecipe the sub recipe to add
     */
    public void createOrUpdateSubRecipe(SubRecipe subRecipe) {
        // Ingredients first, each pointing back at this sub-recipe, then the sub-recipe.
        // getIngredients() must not be null: the loop reads it unchecked, and the
        // NullPointerException is not caught here.
        try {
            // We need to persist Ingredients
            for (Ingredient ingredient : subRecipe.getIngredients()) {
                ingredient.setSubRecipe(subRecipe);
                createOrUpdateIngredient(ingredient);
            }

            // And finish with the sub recipe !
            getSubRecipeDao().createOrUpdate(subRecipe);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new Step object in the database
     * @param step the step to add
     */
    public void createOrUpdateStep(Step step) {
        try {
            getStepDao().createOrUpdate(step);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new Ingredient object in the database
     * @param ingredient the ingredient to add
     */
    public void createOrUpdateIngredient(Ingredient ingredient) {
        try {
            getIngredientDao().createOrUpdate(ingredient);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create or update the shelves given in parameters
     * @param shelves the collection of Shelf objects
     */
    public void createOrUpdateShelves(ArrayList<Shelf> shelves) {
        // The list is copied before iterating, so later changes to the caller's list do not reach
        // the loop. A null list throws NullPointerException from the ArrayList constructor.
        for (Shelf shelf : new ArrayList<>(shelves)) {
            createOrUpdateShelf(shelf);
        }
    }

    /**
     * Create or update a Shelf object in the database
     * @param shelf the Shelf object to be created or updated
     */
    public void createOrUpdateShelf(Shelf shelf) {
        try {
            // The shelf is written before its pictures and ingredients so they point at a stored
            // shelf.
            getShelfDao().createOrUpdate(shelf);
            if (shelf.getPictures() != null) {
                for (Picture picture : shelf.getPictures()) {
                    // A stored picture with the same GUID replaces the incoming one, as in
                    // createOrUpdateRecipe.
                    Picture existingPicture = getPictureWithId(picture.getGuid());
                    if (existingPicture != null) {
                        picture = existingPicture;
                    }
                    picture.setShelf(shelf);
                    createOrUpdatePicture(picture);
                }
            }

            // registering the ingredients id to keep
            ArrayList<String> ingredientsIdToKeep = new ArrayList<>();
            // With no ingredients the keep list stays empty, and deleteIngredientsInShelf then
            // removes every ingredient of this shelf. createOrUpdateFridgeIngredient catches its
            // own errors, so an id is kept even when its save failed.
            if (shelf.getIngredients() != null && !shelf.getIngredients().isEmpty()) {
                for (FridgeIngredient fridgeIngredient : shelf.getIngredients()) {
                    fridgeIngredient.setShelf(shelf);
                    createOrUpdateFridgeIngredient(fridgeIngredient);
                    ingredientsIdToKeep.add(fridgeIngredient.getFridgeIngredientId());
                }
            }

            // deleting the ingredients not in fridge anymore
            deleteIngredientsInShelf(shelf, null, ingredientsIdToKeep);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the collection of shelves from the database
     * @return a collection of Shelf objects
     */
    public Collection<Shelf> getShelves() {
        // Null on failure rather than an empty collection.
        Collection<Shelf> shelves = null;
        try {
            shelves =  getShelfDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  shelves;
    }

    /**
     * Delete the ingredients from a shelf
     * @param shelf  the shelf being updated
     * @param ingredientsIdToDelete null or empty if no ingredient to delete, list of ingredients we want to delete
     * @param ingredientsIdToKeep null or empty if no ingredient to keep, list of ingredients we want to keep
     */
    public void deleteIngredientsInShelf(Shelf shelf, ArrayList<String> ingredientsIdToDelete, ArrayList<String> ingredientsIdToKeep) {
        try {
            // Rows are always limited to this shelf's fridge shelf id. Only one id list is used:
            // the delete list when it has ids, otherwise the keep list. A delete list [a] with a
            // keep list [b] ignores [b]. With both null or empty, every ingredient of the shelf is
            // deleted.
            DeleteBuilder<FridgeIngredient, String> deleteBuilder = getFridgeIngredientDao().deleteBuilder();
            // delete where the category for the fridge is the shelf, restricted by the given id lists
            Where<FridgeIngredient, String> whereOpt = deleteBuilder.where();
            whereOpt.eq("shelf_fridge_ingredient_category_id", shelf.getFridgeShelfId());
            if (ingredientsIdToDelete != null && !ingredientsIdToDelete.isEmpty()) {
                whereOpt.and().in("fridge_ingredient_id", ingredientsIdToDelete);
            } else if (ingredientsIdToKeep != null && !ingredientsIdToKeep.isEmpty()) {
                whereOpt.and().notIn("fridge_ingredient_id", ingredientsIdToKeep);
            }
            getFridgeIngredientDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the shelf for the fridge from the database
     * @param shelfGuid the shelf guid
     * @return the shelf corresponding to the id
     */
    public Shelf getShelfWithId(String shelfGuid) {
        Shelf shelf = null;

        try {
            // Raw lookup like getCategoryWithId; null when absent or on failure.
            shelf = (Shelf) ((Dao) getShelfDao()).queryForId((Object) shelfGuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return shelf;
    }

    /**
     * Check the presence of shelf with this id in the database
     * @param shelfGuid the Guid used to check the existance of a shelf
     * @return true if the database contains a shelf with this id
     */
    public boolean hasShelfWithId(String shelfGuid) {
        boolean hasShelf = false;

        try {
            hasShelf = getShelfDao().idExists(shelfGuid);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasShelf;
    }

    /**
     * Check the presence shelf for the fridge in the database
     * @return true if the database contains a shelf
     */
    public boolean hasShelves() {
        // Both DAO checks must pass before returning true; a failure in either counts as no
        // shelves.
        boolean hasShelf = false;
        try {
            if (getShelfDao().isTableExists()) {
                if (getShelfDao().countOf() > 0) {
                    hasShelf = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasShelf;
    }

    /**
     * Create or update an FridgeIngredient object in the database
     * @param fridgeIngredient the fridgeIngredient to add
     */
    public void createOrUpdateFridgeIngredient(FridgeIngredient fridgeIngredient) {
        try {
            // The ingredient is written before its pictures so they refer to a stored ingredient.
            // Stored pictures with the same GUID replace incoming ones, as in
            // createOrUpdateRecipe.
            getFridgeIngredientDao().createOrUpdate(fridgeIngredient);
            if (fridgeIngredient.getPictures() != null) {
                for (Picture picture : fridgeIngredient.getPictures()) {
                    Picture existingPicture = getPictureWithId(picture.getGuid());
                    if (existingPicture != null) {
                        picture = existingPicture;
                    }
                    // Set the ingredient
                    picture.setIngredient(fridgeIngredient);
                    createOrUpdatePicture(picture);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the FridgeIngredient from the database
     * @param fridgeIngredientId the Guid used to check the existance
     * @return the fridge ingredient for this id
     */
    public FridgeIngredient getFridgeIngredientWithId(String fridgeIngredientId) {
        FridgeIngredient fridgeIngredient = null;

        try {
            // A null id returns null without touching the DAO.
            fridgeIngredient = fridgeIngredientId == null? null : (FridgeIngredient) ((Dao) getFridgeIngredientDao()).queryForId((Object) fridgeIngredientId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return fridgeIngredient;
    }

    /**
     * Create or update a Filter object in the database
     * @param filters the new list of filters we landed
     */
    public void createOrUpdateFilters(ArrayList<Filter> filters) {
        // Work on a copy of the list
        ArrayList<Filter> filterList = new ArrayList<>(filters);
        // A null filters list throws NullPointerException before this try. For each filter, the
        // filter is saved, then its values with their back-reference, then this filter's other
        // values are deleted. An SQLException from a filter or delete call stops the remaining
        // filters, and earlier filters stay written. A value whose own save failed still counts as
        // kept.
        try {
            for (Filter filter : filterList) {
                getFilterDao().createOrUpdate(filter);

                // registering the filter values id to keep for this filter
                ArrayList<String> filterValuesIdsToKeep = new ArrayList<>();
                if (filter.getValues() != null && !filter.getValues().isEmpty()) {
                    for (FilterValue filterValue : filter.getValues()) {
                        filterValue.setFilter(filter);

                        createOrUpdateFilterValue(filterValue);

                        filterValuesIdsToKeep.add(filterValue.getFilterValueId());
                    }
                }

                // delete the other filter values of this filter
                DeleteBuilder<FilterValue, Integer> deleteBuilder = getFilterValueDao().deleteBuilder();
                Where<FilterValue, Integer> qb = deleteBuilder.where();
                qb.eq("filter_filter_id", filter.getFilterId());
                // With no values to keep, only the filter_filter_id condition is left, so every
                // stored value of this filter is deleted.
                if (!filterValuesIdsToKeep.isEmpty()) {
                    qb.and().notIn("id", filterValuesIdsToKeep);
                }
                getFilterValueDao().delete(deleteBuilder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the collection of filters from the database
     * @return a collection of Filter objects
     */
    public Collection<Filter> getFilters() {
        Collection<Filter> filters = null;
        try {
            // Null on failure rather than an empty collection.
            filters =  getFilterDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  filters;
    }

    /**
     * Check the presence of filters in the database
     * @return true if there is at least one filter in the database
     */
    public boolean hasFilters() {
        boolean hasFilters = false;
        try {
            // Both DAO checks must pass before returning true; a failure counts as no filters.
            if (getFilterDao().isTableExists()) {
                if (getFilterDao().countOf() > 0) {
                    hasFilters = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasFilters;
    }

    /**
     * Create a new FilterValue object in the database
     * @param filterValue a filter value
     */
    public void createOrUpdateFilterValue(FilterValue filterValue) {
        try {
            getFilterValueDao().createOrUpdate(filterValue);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get FilterValue corresponding to a SavedSearch
     * @param savedSearch a SavedSearch object
     * @return a collection of FilterValue objects
     * @throws SQLException
     */
    public Collection<FilterValue> getFilterValueForSavedSearch(SavedSearch savedSearch)
            throws SQLException {
        // Built once and cached. Argument 0 is rebound to the given search on every call.
        if (filterValueForSavedSearchQuery == null) {
            // Build the prepared query once and reuse it
            filterValueForSavedSearchQuery = makeFilterValueForSavedSearch();
        }
        filterValueForSavedSearchQuery.setArgumentHolderValue(0, savedSearch);

        return getFilterValueDao().query(filterValueForSavedSearchQuery);
    }

    /**
     * Build the query for retrieving the filter values for a saved search
     * @throws SQLException
     * @return a query object to retrieve FilterValue objects
     */
    private PreparedQuery<FilterValue> makeFilterValueForSavedSearch() throws SQLException {
        // The only open argument is savedSearchField, bound at index 0 by
        // getFilterValueForSavedSearch. Link rows picked by saved_search_id supply filter_value_id
        // values that are compared with the FilterValue id.
        QueryBuilder<SavedSearchFilterValue, String> savedSearchFilterValueQb = getSavedSearchFilterValueDao().queryBuilder();
        savedSearchFilterValueQb.selectColumns(new String[]{"filter_value_id"});
        SelectArg savedSearchField = new SelectArg();
        savedSearchFilterValueQb.where().eq("saved_search_id", savedSearchField);

        QueryBuilder<FilterValue, Integer> filterValuesQb = getFilterValueDao().queryBuilder();
        filterValuesQb.where().in("id", savedSearchFilterValueQb);

        return filterValuesQb.prepare();
    }

    /**
     * Create or update a SavedSearch object in the database
     * @param savedSearch the saved search to add
     */
    public void createOrUpdateSavedSearch(SavedSearch savedSearch) {
        try {
            // The saved search is written first so the link rows created below refer to a stored
            // search. getFiltersValues() and getFiltersIngredients() must both be non-null, since
            // their size() is read without a check.
            getSavedSearchDao().createOrUpdate(savedSearch);
            // We need to persist corresponding FilterValue
            SparseArray<ArrayList<FilterValue>> filtersValues = savedSearch.getFiltersValues();
            ArrayList<String> filtersValuesToKeep = new ArrayList<>();
            if (filtersValues.size() > 0) {
                for (int i = 0; i < filtersValues.size(); i++) {
                    ArrayList<FilterValue> values = filtersValues.get(filtersValues.keyAt(i));
                    for (FilterValue value : values) {
                        // Each value is saved and linked to this search, and its id joins the keep
                        // list.
                        createOrUpdateFilterValue(value);

                        SavedSearchFilterValue savedSearchFilterValue = new SavedSearchFilterValue(savedSearch, value);
                        createOrUpdateSavedSearchFilterValue(savedSearchFilterValue);

                        filtersValuesToKeep.add(value.getFilterValueId());
                    }
                }
            }

            // delete the other filter values for the saved search
            DeleteBuilder<SavedSearchFilterValue, String> deleteBuilder = getSavedSearchFilterValueDao().deleteBuilder();
            Where<SavedSearchFilterValue, String> whereOpt = deleteBuilder.where();
            whereOpt.eq("saved_search_id", savedSearch.getSavedSearchId());
            // With an empty keep list only saved_search_id is left, so every value link of this
            // search is deleted.
            if (!filtersValuesToKeep.isEmpty()) {
                whereOpt.and().notIn("filter_value_id", filtersValuesToKeep);
            }
            getSavedSearchFilterValueDao().delete(deleteBuilder.prepare());

            SparseArray<ArrayList<FridgeIngredient>> filtersIngredients = savedSearch.getFiltersIngredients();
            if (filtersIngredients.size() > 0) {
                DeleteBuilder<SavedSearchFilterIngredient, String> deleteIngredientBuilder = getSavedSearchFilterIngredientDao().deleteBuilder();
                Where<SavedSearchFilterIngredient, String> whereIngredientOpt = deleteIngredientBuilder.where();

                // All stored filters are loaded once and indexed by id, so each ingredient group
                // can find its Filter by its SparseArray key. Each key must be the id of a stored
                // Filter, because filter is dereferenced below.
                List<Filter> filters = getFilterDao().queryForAll();
                SparseArray<Filter> filtersIndexedById = new SparseArray<>();
                for (Filter filter : filters) {
                    filtersIndexedById.append(filter.getFilterId(), filter);
                }
                for (int i = 0; i < filtersIngredients.size(); i++) {
                    // registering the ingredients id to keep
                    ArrayList<String> filtersIngredientsToKeep = new ArrayList<>();
                    ArrayList<FridgeIngredient> ingredients = filtersIngredients.get(filtersIngredients.keyAt(i));
                    Filter filter = filtersIndexedById.get(filtersIngredients.keyAt(i));
                    for (FridgeIngredient ingredient : ingredients) {
                        createOrUpdateFridgeIngredient(ingredient);

                        SavedSearchFilterIngredient savedSearchFilterIngredient = new SavedSearchFilterIngredient(savedSearch, ingredient, filter);
                        createOrUpdateSavedSearchFilterIngredient(savedSearchFilterIngredient);

                        filtersIngredientsToKeep.add(ingredient.getFridgeIngredientId());
                    }

                    // deleting the other ingredients of this filter
                    whereIngredientOpt.reset();

                    // One delete builder serves every filter, so conditions from the previous pass
                    // must not carry over. Each pass sets saved_search_id and filter_id again and
                    // adds the keep list only when it has ids. An empty keep list deletes every
                    // ingredient link of this search under this filter.
                    whereIngredientOpt.eq("saved_search_id", savedSearch.getSavedSearchId());
                    whereIngredientOpt.and().eq("filter_id", filter.getFilterId());
                    if (!filtersIngredientsToKeep.isEmpty()) {
                        whereIngredientOpt.and().notIn("fridge_ingredient_id", filtersIngredientsToKeep);
                    }
                    getSavedSearchFilterIngredientDao().delete(deleteIngredientBuilder.prepare());
                }
            } else {
                // delete all if there are no filter ingredients to keep
                DeleteBuilder<SavedSearchFilterIngredient, String> deleteIngredientBuilder = getSavedSearchFilterIngredientDao().deleteBuilder();
                // With no ingredient groups at all, every ingredient link of this search is
                // removed, whatever filter it was under.
                Where<SavedSearchFilterIngredient, String> whereIngredientOpt = deleteIngredientBuilder.where();
                whereIngredientOpt.eq("saved_search_id", savedSearch.getSavedSearchId());
                getSavedSearchFilterIngredientDao().delete(deleteIngredientBuilder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a saved query from the database
     * @param savedSearchId the id of the saved search as a saved in the database
     * @return the saved query in the database with the id given in parameters
     */
    public SavedSearch getSavedSearchWithId(int savedSearchId) {
        SavedSearch savedSearch = null;

        try {
            // Null when no search has this id; loadSavedSearchForeignFields does nothing with
            // null.
            savedSearch = getSavedSearchDao().queryForId(savedSearchId);

            loadSavedSearchForeignFields(savedSearch);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return savedSearch;
    }

    /**
     * Get a saved query from the database
     * @param query the query entered by the user
     * @return the saved query in the database with the query given in parameters
     */
    public SavedSearch getSavedSearchWithQuery(String query) {
        SavedSearch savedSearch = null;

        // A null query returns null without touching the database.
        if (query != null) {
            try {
                if (savedSearchForQueryQuery == null) {
                    // Build the prepared query once and reuse it
                    savedSearchForQueryQuery = makeSavedSearchQueryForQuery();
                }
                // The query text is bound to the cached query's only argument, at index 0.
                savedSearchForQueryQuery.setArgumentHolderValue(0, query);
                List<SavedSearch> savedSearches = getSavedSearchDao().query(savedSearchForQueryQuery);
                // When several searches share the same query text, the first row returned is used.
                if (savedSearches != null && savedSearches.size() > 0) {
                    savedSearch = savedSearches.get(0);

                    loadSavedSearchForeignFields(savedSearch);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return savedSearch;
    }

    /**
     * Build the query for retrieving the savedSearch corresponding to a query
     * @throws SQLException
     * @return Query used to retrieve objects
     */
    private PreparedQuery<SavedSearch> makeSavedSearchQueryForQuery() throws SQLException {
        QueryBuilder<SavedSearch, Integer> savedSearchQb = getSavedSearchDao().queryBuilder();
        SelectArg savedSearchQueryField = new SelectArg();
        savedSearchQb.where().eq("query", savedSearchQueryField);

        return savedSearchQb.prepare();
    }

    /**
     * Get the last saved search included in the database
     * @param limit the limit in result number
     * @param filtersId the filters ids
     * @return a collection of search
     */
    public Collection<SavedSearch> getLastSavedSearches(long limit, ArrayList<Integer> filtersId) {
        // Every returned search also gets its filter values and ingredients loaded, which takes
        // two more queries per search. With limit 10 that is up to 1 + 2 × 10 = 21 queries.
        // Returns null if the first query fails. If a later load throws, the list is still
        // returned, with the remaining searches left unloaded.
        Collection<SavedSearch> searches = null;

        try {
            searches =  getSavedSearchDao().query(makeLastSavedSearchesQuery(limit, filtersId));

            for (SavedSearch savedSearch : searches) {
                loadSavedSearchForeignFields(savedSearch);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return searches;
    }

    // Build the query to load last saved searches
    private PreparedQuery<SavedSearch> makeLastSavedSearchesQuery(long limit, ArrayList<Integer> filtersId) throws SQLException {
        QueryBuilder<SavedSearch, Integer> searchQb = getSavedSearchDao().queryBuilder();

        // filtersId is matched against saved_search_id; null or empty means no restriction.
        if (filtersId != null && filtersId.size() > 0) {
            searchQb.where().notIn("saved_search_id", filtersId);
        }

        searchQb.orderBy("saved_search_id", false);

        // Only a positive limit is applied; 0 or less returns every match.
        if (limit > 0) {
            searchQb.limit(limit);
        }

        return searchQb.prepare();
    }

    // Load foreign objects needed for saved search part of the model
    private void loadSavedSearchForeignFields(SavedSearch savedSearch) throws SQLException {
        // Null searches are skipped. Value links and ingredient links are grouped into
        // SparseArrays keyed by filter id, and each filter met along the way goes into
        // filtersById, so the selected filters are the union of both groups. Example: values under
        // filters 3, 3 and 7 plus one ingredient under filter 9 give values {3: two, 7: one},
        // ingredients {9: one} and selected filters {3, 7, 9}.
        if (savedSearch != null) {
            // Loading the id of saved filters
            SparseArray<Filter> filtersById = new SparseArray<>();

            Collection<FilterValue> filterValues = getFilterValueForSavedSearch(savedSearch);
            // A null result leaves the search's current values as they are. An empty result
            // replaces them with an empty array.
            if (filterValues != null) {
                SparseArray<ArrayList<FilterValue>> savedFiltersValues = new SparseArray<>();
                for (FilterValue value : filterValues) {
                    // Every FilterValue must carry its Filter; getFilter() is read here without a
                    // null check.
                    ArrayList<FilterValue> filterValuesForFilter = savedFiltersValues.get(value.getFilter().getFilterId());
                    if (filterValuesForFilter == null) {
                        filterValuesForFilter = new ArrayList<>();
                        savedFiltersValues.put(value.getFilter().getFilterId(), filterValuesForFilter);
                        
                        filtersById.put(value.getFilter().getFilterId(), value.getFilter());
                    }
                    
                    filterValuesForFilter.add(value);
                }
                savedSearch.setFiltersValues(savedFiltersValues);
            }
            
            Collection<SavedSearchFilterIngredient> filterIngredients = getSavedSearchFilterIngredientsForSavedSearch(savedSearch);
            if (filterIngredients != null) {
                SparseArray<ArrayList<FridgeIngredient>> savedFiltersIngredients = new SparseArray<>();
                for (SavedSearchFilterIngredient savedSearchFilterIngredient : filterIngredients) {
                    // Every ingredient link must carry its Filter; getFilter() is read without a
                    // null check.
                    ArrayList<FridgeIngredient> ingredients = savedFiltersIngredients.get(savedSearchFilterIngredient.getFilter().getFilterId());
                    if (ingredients == null) {
                        ingredients = new ArrayList<>();
                        savedFiltersIngredients.put(savedSearchFilterIngredient.getFilter().getFilterId(), ingredients);
                        filtersById.put(savedSearchFilterIngredient.getFilter().getFilterId(), savedSearchFilterIngredient.getFilter());
                    }
                    ingredients.add(savedSearchFilterIngredient.getFridgeIngredient());
                }
                savedSearch.setFiltersIngredients(savedFiltersIngredients);
            }
            // set filter ids
            savedSearch.setSelectedFilters(filtersById);
        }
    }

    /**
     * Delete a saved search, using its id
     * @param savedSearchId the Saved search id
     */
    public void deleteSavedSearchWithId(int savedSearchId) {
        try {
            // Loading the search with its links first shows which link groups exist. Each
            // non-empty group is deleted before the search row.
            SavedSearch savedSearch = getSavedSearchWithId(savedSearchId);
            if (savedSearch != null) {
                // Delete values and ingredients
                if (savedSearch.getFiltersValues().size() > 0) {
                    deleteSavedSearchFilterValuesForSavedSearch(savedSearch);
                }
                if (savedSearch.getFiltersIngredients().size() > 0) {
                    deleteSavedSearchFilterIngredientsForSavedSearch(savedSearch);
                }
                getSavedSearchDao().delete(savedSearch);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if a saved search exists in the database.
     * @param id the saved search ID to find
     * @return true if a saved search with the ID provided exists in the database
     */
    public boolean hasSavedSearchWithId(int id) {
        boolean hasSavedSearch = false;

        try {
            hasSavedSearch = getSavedSearchDao().idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasSavedSearch;
    }

    /**
     * Create a new SavedSearchFilterValue object in the database
     * @param savedSearchFilterValue a saved search filter value
     */
    public void createOrUpdateSavedSearchFilterValue(SavedSearchFilterValue savedSearchFilterValue) {
        try {
            getSavedSearchFilterValueDao().createOrUpdate(savedSearchFilterValue);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all the SavedSearchFilterValue for a SavedSearch
     * @param savedSearch a SavedSearch object
     * @return a collection of SavedSearchFilterValue objects
     * @throws SQLException
     */
    public Collection<SavedSearchFilterValue> getSavedSearchFilterValuesForSavedSearch(SavedSearch savedSearch)
            throws SQLException {
        if (savedSearchFilterValueForSavedSearchQuery == null) {
            // Build the prepared query once and reuse it
            savedSearchFilterValueForSavedSearchQuery = makeSavedSearchFilterValueForSavedSearch();
        }
        savedSearchFilterValueForSavedSearchQuery.setArgumentHolderValue(0, savedSearch);

        return getSavedSearchFilterValueDao().query(savedSearchFilterValueForSavedSearchQuery);
    }

    /**
     * Build the query for saved search filter values for a saved search
     * @throws SQLException
     * @return a query object to retrieve SavedSearchFilterValue objects
     */
    private PreparedQuery<SavedSearchFilterValue> makeSavedSearchFilterValueForSavedSearch() throws SQLException {
        QueryBuilder<SavedSearchFilterValue, String> savedSearchFilterValueQb = getSavedSearchFilterValueDao().queryBuilder();
        SelectArg savedSearchField = new SelectArg();
        savedSearchFilterValueQb.where().eq("saved_search_id", savedSearchField);

        return savedSearchFilterValueQb.prepare();
    }

    /**
     * Delete saved search filter value for a saved search
     * @param savedSearch a SavedSearch object
     */
    public void deleteSavedSearchFilterValuesForSavedSearch(SavedSearch savedSearch) {
        try {
            Collection<SavedSearchFilterValue> savedSearchFilterValues = getSavedSearchFilterValuesForSavedSearch(savedSearch);
            // Link ids are collected and removed in one batch; an empty result deletes nothing.
            if (!savedSearchFilterValues.isEmpty()) {
                ArrayList<String> ids = new ArrayList<>();
                for (SavedSearchFilterValue savedSearchFilterValue : savedSearchFilterValues) {
                    ids.add(savedSearchFilterValue.getId());
                }
                getSavedSearchFilterValueDao().deleteIds(ids);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a new SavedSearchFilterIngredient object in the database
     * @param savedSearchFilterIngredient a saved search filter ingredient
     */
    public void createOrUpdateSavedSearchFilterIngredient(SavedSearchFilterIngredient savedSearchFilterIngredient) {
        try {
            getSavedSearchFilterIngredientDao().createOrUpdate(savedSearchFilterIngredient);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all the SavedSearchFilterIngredient for a SavedSearch
     * @param savedSearch a SavedSearch object
     * @return a collection of SavedSearchFilterIngredient objects
     * @throws SQLException
     */
    public Collection<SavedSearchFilterIngredient> getSavedSearchFilterIngredientsForSavedSearch(SavedSearch savedSearch)
            throws SQLException {
        if (savedSearchFilterIngredientForSavedSearchQuery == null) {
            // Build the prepared query once and reuse it
            savedSearchFilterIngredientForSavedSearchQuery = makeSavedSearchFilterIngredientForSavedSearch();
        }
        savedSearchFilterIngredientForSavedSearchQuery.setArgumentHolderValue(0, savedSearch);

        return getSavedSearchFilterIngredientDao().query(savedSearchFilterIngredientForSavedSearchQuery);
    }

    /**
     * Build the query for saved search filter ingredients for a saved search
     * @throws SQLException
     * @return a query object to retrieve SavedSearchFilterIngredient objects
     */
    private PreparedQuery<SavedSearchFilterIngredient> makeSavedSearchFilterIngredientForSavedSearch() throws SQLException {
        QueryBuilder<SavedSearchFilterIngredient, String> savedSearchFilterValueQb = getSavedSearchFilterIngredientDao().queryBuilder();
        SelectArg savedSearchField = new SelectArg();
        savedSearchFilterValueQb.where().eq("saved_search_id", savedSearchField);

        return savedSearchFilterValueQb.prepare();
    }

    /**
     * Delete saved search filter ingredients for a saved search
     * @param savedSearch a SavedSearch object
     */
    public void deleteSavedSearchFilterIngredientsForSavedSearch(SavedSearch savedSearch) {
        try {
            Collection<SavedSearchFilterIngredient> savedSearchFilterIngredients = getSavedSearchFilterIngredientsForSavedSearch(savedSearch);
            // Link ids are collected and removed in one batch; an empty result deletes nothing.
            if (!savedSearchFilterIngredients.isEmpty()) {
                ArrayList<String> ids = new ArrayList<>();
                for (SavedSearchFilterIngredient savedSearchFilterIngredient : savedSearchFilterIngredients) {
                    ids.add(savedSearchFilterIngredient.getId());
                }
                getSavedSearchFilterIngredientDao().deleteIds(ids);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create or update TrendingSearch objects in the database
     * @param trendingSearches the list of the last trending seraches
     */
    public void createOrUpdateTrendingSearches(ArrayList<TrendingSearch> trendingSearches) {
        // Work on a copy of the list
        ArrayList<TrendingSearch> trendingSearchList = new ArrayList<>(trendingSearches);
        // A null list throws NullPointerException from the copy above, before any search is
        // written.
        for (TrendingSearch trendingSearch : trendingSearchList) {
            // Create or update each trending search
            createOrUpdateTrendingSearch(trendingSearch);
        }
    }

    /**
     * Create a TrendingSearch object in the database
     * @param trendingSearch the trending search
     */
    public void createOrUpdateTrendingSearch(TrendingSearch trendingSearch) {
        try {
            // The trending search is written before its brand and pictures. Stored pictures with
            // the same GUID replace incoming ones, as in createOrUpdateRecipe.
            getTrendingSearchDao().createOrUpdate(trendingSearch);

            // Brand
            createOrUpdateBrand(trendingSearch.getBrand());

            // And do not forget Pictures!
            if (trendingSearch.getPictures() != null) {
                for (Picture picture : trendingSearch.getPictures()) {
                    Picture existingPicture = getPictureWithId(picture.getGuid());
                    if (existingPicture != null) {
                        picture = existingPicture;
                    }
                    picture.setTrendingSearch(trendingSearch);
                    createOrUpdatePicture(picture);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Trending searches from the database
     * @return a collection of TrendingSearch objects
     */
    public Collection<TrendingSearch> getTrendingSearches() {
        Collection<TrendingSearch> trendingSearches = null;

        try {
            // Null on failure rather than an empty collection.
            trendingSearches =  getTrendingSearchDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return trendingSearches;
    }

    /**
     * Delete all the trending searches included in the database
     */
    public void deleteAllTrendingSearches() {
        try {
            DeleteBuilder<TrendingSearch, Integer> deleteBuilder = getTrendingSearchDao().deleteBuilder();
            // No condition is added to the delete builder, so every TrendingSearch row goes.
            getTrendingSearchDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check the presence of TrendingSearch in the database
     * @return true if there is at least one trending search in the database
     */
    public boolean hasTrendingSearches() {
        boolean hasTrendingSearches = false;
        try {
            if (getTrendingSearchDao().isTableExists()) {
                if (getTrendingSearchDao().countOf() > 0) {
                    hasTrendingSearches = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasTrendingSearches;
    }

    /**
     * Create or update LastSeasonSuggestion objects in the database
     * @param lastSeasonSuggestions the list of the suggestion per last season
     */
    public void createOrUpdateLastSeasonSuggestions(ArrayList<LastSeasonSuggestion> lastSeasonSuggestions) {
        // Work on a copy of the list
        ArrayList<LastSeasonSuggestion> lastSeasonSuggestionList = new ArrayList<>(lastSeasonSuggestions);
        // A null list throws NullPointerException from the copy above, before any suggestion is
        // written.
        for (LastSeasonSuggestion lastSeasonSuggestion : lastSeasonSuggestionList) {
            // Create or update each suggestion
            createOrUpdateLastSeasonSuggestion(lastSeasonSuggestion);
        }
    }

    /**
     * Create a LastSeasonSuggestion object in the database
     * @param lastSeasonSuggestion the last season suggestion
     */
    public void createOrUpdateLastSeasonSuggestion(LastSeasonSuggestion lastSeasonSuggestion) {
        try {
            // Here the suggestion is written before its recipe. createOrUpdateRecipe catches its
            // own SQLException, so a failed recipe save leaves the suggestion saved.
            getLastSeasonSuggestionDao().createOrUpdate(lastSeasonSuggestion);

            // Recipe
            createOrUpdateRecipe(lastSeasonSuggestion.getRecipe());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get last season suggestions included in the database
     * @param limit the limit in result number
     * @return a collection of last season suggestions
     */
    public Collection<LastSeasonSuggestion> getLastSeasonSuggestions(long limit) {
        Collection<LastSeasonSuggestion> lastSeasonSuggestions = null;

        try {
            // Unlike the other list methods, the limit is passed on even when it is 0 or negative.
            QueryBuilder<LastSeasonSuggestion, Integer> queryBuilder = getLastSeasonSuggestionDao().queryBuilder();
            queryBuilder.limit(limit);
            queryBuilder.orderByRaw("RANDOM()");
            lastSeasonSuggestions = getLastSeasonSuggestionDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return lastSeasonSuggestions;
    }

    /**
     * Delete all the last season suggestions included in the database older than the date given in parameters
     * @param date the reference date
     */
    public void deleteOldLastSeasonSuggestions(Date date) {
        try {
            DeleteBuilder<LastSeasonSuggestion, Integer> deleteBuilder = getLastSeasonSuggestionDao().deleteBuilder();
            deleteBuilder.where().lt("updateDate", date);
            getLastSeasonSuggestionDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check the presence of LastSeasonSuggestion in the database
     * @return true if there is at least one suggestion in the database
     */
    public boolean hasLastSeasonSuggestions() {
        boolean hasLastSeasonSuggestions = false;
        try {
            if (getLastSeasonSuggestionDao().isTableExists()) {
                if (getLastSeasonSuggestionDao().countOf() > 0) {
                    hasLastSeasonSuggestions = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasLastSeasonSuggestions;
    }

    /**
     * Create or update the Deal data in the database
     * @param deal the deal object to create of update
     */
    public void createOrUpdateDeal(Deal deal) {
        try {
            // Pictures and sharing data are written before the deal, and stored pictures with the
            // same GUID replace incoming ones.
            if (deal.getPictures() != null) {
                for (Picture picture : deal.getPictures()) {
                    Picture existingPicture = getPictureWithId(picture.getGuid());
                    if (existingPicture != null) {
                        picture = existingPicture;
                    }
                    picture.setDeal(deal);
                    createOrUpdatePicture(picture);
                }
            }

            if (deal.getSharing() != null) {
                createOrUpdateSharing(deal.getSharing());
            }

            getDealDao().createOrUpdate(deal);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the deal with the ID given in parameter is the the database
     * @param id the deal ID
     * @return true if the deal is already in the database
     */
    public boolean hasDealWithId(int id) {
        boolean hasDeal = false;

        try {
            hasDeal =  getDealDao().idExists(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return hasDeal;
    }

    /**
     * Get an exising deal from the database
     * @param dealId the deal ID to fetch
     * @return a Deal object, null if no deal with this id
     */
    public Deal getDealWithId(int dealId) {
        Deal deal = null;

        try {
            // Null both when absent and on failure.
            deal = getDealDao().queryForId(dealId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deal;
    }

    /**
     * Get Deals included in the database
     * @param limit the limit in result number
     * @return a collection of deals
     */
    public Collection<Deal> getDeals(long limit) {
        Collection<Deal> deals = null;

        try {
            // Null on failure rather than an empty collection.
            deals = getDealDao().query(makeDealsQuery(limit));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deals;
    }

    // Build the query to load deals
    private PreparedQuery<Deal> makeDealsQuery(long limit) throws SQLException {
        QueryBuilder<Deal, Integer> dealsQb = getDealDao().queryBuilder();

        // Only a positive limit is applied; 0 or less returns every deal.
        if (limit > 0) {
            dealsQb.limit(limit);
        }

        return dealsQb.prepare();
    }

    /**
     * Check whether we have at least one deal in database
     * @return true if there is at least one deal
     */
    public boolean hasDeals() {
        boolean result = false;

        try {
            // The row count runs only when the first DAO check passes; any failure counts as no
            // deals.
            if (getDealDao().isTableExists() && getDealDao().countOf() > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Remove all the deals from the database
     */
    public void deleteAllDeals() {
        try {
            DeleteBuilder<Deal, Integer> deleteBuilder = getDealDao().deleteBuilder();
            // No condition is added to the delete builder, so every Deal row goes.
            getDealDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create or Update the sharing data of a Deal object
     * @param sharing the sharing data to save
     */
    public void createOrUpdateSharing(Sharing sharing) {
        try {
            getSharingDao().createOrUpdate(sharing);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the DAO used to deal with the current instance of the Recipe data model.
     * @return the DAO used to deal with the current instance of the Recipe data model
     */
    public Dao<Recipe, Integer> getRecipeDao() {
        // Each DAO getter creates its DAO on first use and caches it in its field. If
        // helper.getDao throws, the field stays null, null is returned and the next call tries
        // again.
        if (recipeDao == null) {
            try {
                recipeDao = helper.getDao(Recipe.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return recipeDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Video data model.
     * @return the DAO used to deal with the current instance of the Video data model
     */
    private Dao<Video, Integer> getVideoDao() {
        if (videoDao == null) {
            try {
                videoDao = helper.getDao(Video.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return videoDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the DishType data model.
     * @return the DAO used to deal with the current instance of the DishType data model
     */
    private Dao<DishType, String> getDishTypeDao() {
        if (dishTypeDao == null) {
            try {
                dishTypeDao = helper.getDao(DishType.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return dishTypeDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Category data model.
     * @return the DAO used to deal with the current instance of the Category data model
     */
    private Dao<Category, String> getCategoryDao() {
        if (categoryDao == null) {
            try {
                categoryDao = helper.getDao(Category.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return categoryDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Brand data model.
     * @return the DAO used to deal with the current instance of the Brand data model
     */
    public Dao<Brand, String> getBrandDao() {
        if (brandDao == null) {
            try {
                brandDao = helper.getDao(Brand.class);
            } catch (SQLException e) {
                // This getter logs with Log.e under the "MARMITON" tag, where the other getters
                // print the stack trace.
                Log.e("MARMITON", "Error while initializing Brand DAO", e);
            }
        }

        return brandDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Picture data model.
     * @return the DAO used to deal with the current instance of the Picture data model
     */
    private Dao<Picture, String> getPictureDao() {
        if (pictureDao == null) {
            try {
                pictureDao = helper.getDao(Picture.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return pictureDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the User data model.
     * @return the DAO used to deal with the current instance of the User data model
     */
    private Dao<User, String> getUserDao() {
        if (userDao == null) {
            try {
                userDao = helper.getDao(User.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return userDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Review data model.
     * @return the DAO used to deal with the current instance of the Review data model
     */
    private Dao<Review, Integer> getReviewDao() {
        if (reviewDao == null) {
            try {
                reviewDao = helper.getDao(Review.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return reviewDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Ingredient data model.
     * @return the DAO used to deal with the current instance of the Ingredient data model
     */
    private Dao<Ingredient, Integer> getIngredientDao() {
        if (ingredientDao == null) {
            try {
                ingredientDao = helper.getDao(Ingredient.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return ingredientDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Step data model.
     * @return the DAO used to deal with the current instance of the Step data model
     */
    private Dao<Step, Integer> getStepDao() {
        if (stepDao == null) {
            try {
                stepDao = helper.getDao(Step.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return stepDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Author data model.
     * @return the DAO used to deal with the current instance of the Author data model
     */
    private Dao<Author, String> getAuthorDao() {
        if (authorDao == null) {
            try {
                authorDao = helper.getDao(Author.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return authorDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the SubRecipe data model.
     * @return the DAO used to deal with the current instance of the SubRecipe data model
     */
    private Dao<SubRecipe, Integer> getSubRecipeDao() {
        if (subRecipeDao == null) {
            try {
                subRecipeDao = helper.getDao(SubRecipe.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return subRecipeDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the RecipeRecipe data model.
     * @return the DAO used to deal with the current instance of the RecipeRecipe data model
     */
    private Dao<RecipeRecipe, Integer> getRecipeRecipeDao() {
        if (recipeRecipeDao == null) {
            try {
                recipeRecipeDao = helper.getDao(RecipeRecipe.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return recipeRecipeDao;
    }

    /**
     * Get the DAO used to deal with the current relation between Categories and Users.
     * @return the DAO used to deal with the current relation between Categories and Users
     */
    private Dao<CategoryUser, Integer> getCategoryUserDao() {
        if (categoryUserDao == null) {
            try {
                categoryUserDao = helper.getDao(CategoryUser.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return categoryUserDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Shelf data model.
     * @return the DAO used to deal with the current instance of the Shelf data model
     */
    private Dao<Shelf, String> getShelfDao() {
        if (shelfDao == null) {
            try {
                shelfDao = helper.getDao(Shelf.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return shelfDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the FridgeIngredient data model.
     * @return the DAO used to deal with the current instance of the FridgeIngredient data model
     */
    public Dao<FridgeIngredient, String> getFridgeIngredientDao() {
        if (fridgeIngredientDao == null) {
            try {
                fridgeIngredientDao = helper.getDao(FridgeIngredient.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return fridgeIngredientDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Filter data model.
     * @return the DAO used to deal with the current instance of the Filter data model
     */
    private Dao<Filter, Integer> getFilterDao() {
        if (filterDao == null) {
            try {
                filterDao = helper.getDao(Filter.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return filterDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Home data model.
     * @return the DAO used to deal with the current instance of the Home data model
     */
    private Dao<Home, String> getHomeDao() {
        if (homeDao == null) {
            try {
                homeDao = helper.getDao(Home.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return homeDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the FilterValue data model.
     * @return the DAO used to deal with the current instance of the FilterValue data model
     */
    private Dao<FilterValue, Integer> getFilterValueDao() {
        if (filterValueDao == null) {
            try {
                filterValueDao = helper.getDao(FilterValue.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return filterValueDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the SavedSearch data model.
     * @return the DAO used to deal with the current instance of the SavedSearch data model
     */
    private Dao<SavedSearch, Integer> getSavedSearchDao() {
        if (savedSearchDao == null) {
            try {
                savedSearchDao = helper.getDao(SavedSearch.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return savedSearchDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the SavedSearchFilterValue data model.
     * @return the DAO used to deal with the current instance of the SavedSearchFilterValue data model
     */
    public Dao<SavedSearchFilterValue, String> getSavedSearchFilterValueDao() {
        if (savedSearchFilterValueDao == null) {
            try {
                savedSearchFilterValueDao = helper.getDao(SavedSearchFilterValue.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return savedSearchFilterValueDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the SavedSearchFilterIngredient data model.
     * @return the DAO used to deal with the current instance of the SavedSearchFilterIngredient data model
     */
    public Dao<SavedSearchFilterIngredient, String> getSavedSearchFilterIngredientDao() {
        if (savedSearchFilterIngredient == null) {
            try {
                savedSearchFilterIngredient = helper.getDao(SavedSearchFilterIngredient.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return savedSearchFilterIngredient;
    }
    
    /**
     * Get the DAO used to deal with the current instance of the TrendingSearch data model.
     * @return the DAO used to deal with the current instance of the TrendingSearch data model
     */
    private Dao<TrendingSearch, Integer> getTrendingSearchDao() {
        if (trendingSearchDao == null) {
            try {
                trendingSearchDao = helper.getDao(TrendingSearch.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return trendingSearchDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the LastSeasonSuggestion data model.
     * @return the DAO used to deal with the current instance of the LastSeasonSuggestion data model
     */
    public Dao<LastSeasonSuggestion, Integer> getLastSeasonSuggestionDao() {
        if (lastSeasonSuggestionDao == null) {
            try {
                lastSeasonSuggestionDao = helper.getDao(LastSeasonSuggestion.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return lastSeasonSuggestionDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Deal data model.
     * @return the DAO used to deal with the current instance of the Deal data model
     */
    public Dao<Deal, Integer> getDealDao() {
        if (dealDao == null) {
            try {
                dealDao = helper.getDao(Deal.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return dealDao;
    }

    /**
     * Get the DAO used to deal with the current instance of the Sharing data model.
     * @return the DAO used to deal with the current instance of the Sharing data model
     */
    public Dao<Sharing, Integer> getSharingDao() {
        if (sharingDao == null) {
            try {
                sharingDao = helper.getDao(Sharing.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return sharingDao;
    }
}
