/*
 * Models a recipe that is built from a web-service JSON object, stored as an ORMLite table row and
 * passed between Android components as a Parcelable. The JSON constructor reads each WS_KEY_*
 * entry, normalises cost and difficulty through the two mapping methods, and splits the servings
 * text into a count and a unit. It then builds the nested objects and lists, and last derives
 * servingsEnable from the ingredient quantities. writeToParcel and the private Parcel constructor
 * must handle the same values in the same order. equals, hashCode and compareTo decide how recipes
 * match in collections and how lists of them sort.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are keyed by recipeId. The no-argument constructor serves ORMLite, which fills the
 * annotated fields by reflection when it reads a row.
 */
@DatabaseTable
public class Recipe implements Parcelable, Serializable, Comparable<Recipe> {

    /**
     * Column names for queries. Fields without a columnName take their Java field name as column
     * name in ORMLite, so values such as "title" and "history" match those default names, and
     * renaming the field would break that match.
     */
    public static final String DATABASE_FIELD_NAME_ID = "recipe_id";
    public static final String DATABASE_FIELD_NAME_TITLE = "title";
    public static final String DATABASE_FIELD_NAME_VIDEO = "video";
    public static final String DATABASE_FIELD_NAME_DISH_TYPE = "dish_type";
    public static final String DATABASE_FOREIGN_FIELD_NAME = "category";
    public static final String DATABASE_FIELD_NAME_TARGET = "target";
    public static final String DATABASE_FIELD_NAME_BRAND = "brand";
    public static final String DATABASE_FIELD_NAME_AUTHOR = "author";
    public static final String DATABASE_FIELD_NAME_HISTORY = "history";
    public static final String DATABASE_FIELD_NAME_USER = "user";
    public static final String DATABASE_FOREIGN_USER_FIELD_NAME = "user";
    public static final String DATABASE_FIELD_NAME_ASSOCIATED_VIDEO = "associated_video";
    public static final String DATABASE_FIELD_TAG_OPS = "tag_ops";
    /**
     * Keys read from the web-service JSON by the JSON constructor. WS_KEY_RECIPE_INGREDIENTS feeds
     * subRecipes and WS_KEY_RECIPE_AD_TARGET feeds target.
     */
    public static final String WS_KEY_RECIPE_ID = "id";
    public static final String WS_KEY_RECIPE_GUID = "guid";
    public static final String WS_KEY_RECIPE_IS_TESTED = "isTested";
    public static final String WS_KEY_RECIPE_RATING_COUNT = "ratingCount";
    public static final String WS_KEY_RECIPE_RATING = "rating";
    public static final String WS_KEY_RECIPE_PREPARATION_TIME = "preparationTime";
    public static final String WS_KEY_RECIPE_COST = "cost";
    public static final String WS_KEY_RECIPE_DIFFICULTY = "difficulty";
    public static final String WS_KEY_RECIPE_TITLE = "title";
    public static final String WS_KEY_RECIPE_COOKING_TIME = "cookingTime";
    public static final String WS_KEY_RECIPE_STEPS = "steps";
    public static final String WS_KEY_RECIPE_INGREDIENTS = "ingredients";
    public static final String WS_KEY_RECIPE_AUTHOR_COMMENT = "authorComment";
    public static final String WS_KEY_RECIPE_IS_PRIVATE = "isPrivate";
    public static final String WS_KEY_RECIPE_PRIVATE_COMMENT = "privateComment";
    public static final String WS_KEY_RECIPE_TAG_OPS = "tagOps";
    public static final String WS_KEY_RECIPE_CATEGORY_ID = "recipeCategoryId";
    public static final String WS_KEY_RECIPE_SERVINGS = "servings";
    public static final String WS_KEY_RECIPE_PREPARATION_LIST = "preparationList";
    public static final String WS_KEY_RECIPE_PAGE_URL = "pageURL";
    public static final String WS_KEY_RECIPE_PICTURES = "pictures";
    public static final String WS_KEY_RECIPE_PICTURES_COUNT = "picturesCount";
    public static final String WS_KEY_RECIPE_REVIEWS = "reviews";
    public static final String WS_KEY_RECIPE_ASSOCIATED_RECIPES = "associatedRecipes";
    public static final String WS_KEY_RECIPE_ASSOCIATED_VIDEOS = "associatedVideos";
    public static final String WS_KEY_RECIPE_DISH_TYPE = "dishType";
    public static final String WS_KEY_RECIPE_VIDEO = "video";
    public static final String WS_KEY_RECIPE_BRAND = "brand";
    public static final String WS_KEY_RECIPE_AUTHOR = "author";
    public static final String WS_KEY_RECIPE_CAN_COMMENT = "canComment";
    public static final String WS_KEY_RECIPE_AD_TARGET = "target";
    private static final long serialVersionUID = -6559909479575794785L;
    /**
     * equals never matches two recipes on this guid, so recipes carrying it can match only by a
     * non-zero recipeId.
     */
    public static final String INVALID_RECIPE_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * A null json leaves every field at its default (0, false or null). Each nested section
     * catches its own JSONException and only prints it, so a malformed section leaves that one
     * field null or partly filled while the rest of the recipe still loads.
     */
    public Recipe(JSONObject json) {
        if (json != null) {
            // recipeId must be read before the ingredients and video sections below, which both
            // use it.
            recipeId = JsonHelper.getJSONInt(json, WS_KEY_RECIPE_ID);
            title = JsonHelper.getJSONString(json, WS_KEY_RECIPE_TITLE);
            tested = JsonHelper.getJSONBoolean(json, WS_KEY_RECIPE_IS_TESTED, false);
            ratingCount = JsonHelper.getJSONInt(json, WS_KEY_RECIPE_RATING_COUNT);
            rating = JsonHelper.getJSONInt(json, WS_KEY_RECIPE_RATING);
            preparationTime = JsonHelper.getJSONString(json, WS_KEY_RECIPE_PREPARATION_TIME);
            guid = JsonHelper.getJSONString(json, WS_KEY_RECIPE_GUID);
            // Raw service values pass through the mapping methods, so after this constructor
            // difficulty is always 1 to 4 and cost always 1 to 3.
            difficulty = getDifficultyFromInt(JsonHelper.getJSONInt(json, WS_KEY_RECIPE_DIFFICULTY));
            cost = getCostFromInt(JsonHelper.getJSONInt(json, WS_KEY_RECIPE_COST));
            cookingTime = JsonHelper.getJSONString(json, WS_KEY_RECIPE_COOKING_TIME);
            authorComment = JsonHelper.getJSONString(json, WS_KEY_RECIPE_AUTHOR_COMMENT);
            recipeCategoryId = JsonHelper.getJSONString(json, WS_KEY_RECIPE_CATEGORY_ID);
            String servings = JsonHelper.getJSONString(json, WS_KEY_RECIPE_SERVINGS);
            if (!TextUtils.isEmpty(servings)) {
                // Splits servings into a number, the first run of digits, and a unit, the text
                // after the last digit. For "4 personnes", number is "4" and servingsType is
                // " personnes" with the leading space kept; a range "4 à 6 personnes" gives "4"
                // and " personnes". With no digit at all, number is "" and the pattern ".*" wipes
                // the whole text, so servingsType becomes "" and servingsCount stays 0.
                String number = servings.replaceFirst("\\D*(\\d*).*", "$1");
                servingsType = servings.replaceFirst(".*\\d|.*", "");
                // number holds only digits or is empty, so servingsCount stays 0 when no digit was
                // found. A digit run above 2147483647 makes Integer.valueOf throw
                // NumberFormatException, which nothing in this constructor catches.
                if (number != null && !number.isEmpty() && TextUtils.isDigitsOnly(number)) {
                    servingsCount = Integer.valueOf(number);
                }
            }
            preparationList = JsonHelper.getJSONString(json, WS_KEY_RECIPE_PREPARATION_LIST);
            String url = JsonHelper.getJSONString(json, WS_KEY_RECIPE_PAGE_URL);
            pageURL = url;
            picturesCount = JsonHelper.getJSONInt(json, WS_KEY_RECIPE_PICTURES_COUNT);
            canComment = JsonHelper.getJSONBoolean(json, WS_KEY_RECIPE_CAN_COMMENT, false);
            isPrivate = JsonHelper.getJSONBoolean(json, WS_KEY_RECIPE_IS_PRIVATE, false);
            privateComment = JsonHelper.getJSONString(json, WS_KEY_RECIPE_PRIVATE_COMMENT);
            tagOps = JsonHelper.getJSONString(json, WS_KEY_RECIPE_TAG_OPS);
            target = JsonHelper.getJSONString(json, WS_KEY_RECIPE_AD_TARGET);

            //Brand
            if (json.has(WS_KEY_RECIPE_BRAND) && !json.isNull(WS_KEY_RECIPE_BRAND)) {
                try {
                    JSONObject brandJSON = json.getJSONObject(WS_KEY_RECIPE_BRAND);
                    if (brandJSON != null) {
                        brand = new Brand(brandJSON);
                        if (TextUtils.isEmpty(brand.getName())) {
                            brand = null;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Pictures
            if (json.has(WS_KEY_RECIPE_PICTURES) && !json.isNull(WS_KEY_RECIPE_PICTURES)) {
                try {
                    JSONArray pictureList = json.getJSONArray(WS_KEY_RECIPE_PICTURES);
                    // The whole array goes to a single Picture constructor, so pictures holds at
                    // most one element whatever the array length. An empty array leaves pictures
                    // null.
                    if (pictureList.length() > 0) {
                        pictures = new ArrayList<>();
                        pictures.add(new Picture(pictureList));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Reviews
            if (json.has(WS_KEY_RECIPE_REVIEWS) && !json.isNull(WS_KEY_RECIPE_REVIEWS)) {
                try {
                    JSONArray reviewList = json.getJSONArray(WS_KEY_RECIPE_REVIEWS);
                    int jsonLength = reviewList.length();
                    // The list is created before the loop, so an empty array gives an empty list
                    // rather than null. A bad element part way through keeps the reviews already
                    // added.
                    reviews = new ArrayList<>();
                    for (int i = 0; i < jsonLength; i++) {
                        JSONObject o = reviewList.getJSONObject(i);
                        reviews.add(new Review(o));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Associated Recipes
            if (json.has(WS_KEY_RECIPE_ASSOCIATED_RECIPES) && !json.isNull(WS_KEY_RECIPE_ASSOCIATED_RECIPES)) {
                try {
                    JSONArray associatedRecipesJSON = json.getJSONArray(WS_KEY_RECIPE_ASSOCIATED_RECIPES);
                    int jsonLength = associatedRecipesJSON.length();
                    // Each associated recipe is parsed with this same constructor, so nested
                    // associatedRecipes arrays are read recursively as deep as the JSON goes. The
                    // empty-list and partial-list behaviour of reviews applies here too.
                    associatedRecipes = new ArrayList<>();
                    for (int i = 0; i < jsonLength; i++) {
                        JSONObject o = associatedRecipesJSON.getJSONObject(i);
                        associatedRecipes.add(new Recipe(o));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Associated videos
            if (json.has(WS_KEY_RECIPE_ASSOCIATED_VIDEOS) && !json.isNull(WS_KEY_RECIPE_ASSOCIATED_VIDEOS)) {
                try {
                    JSONArray associatedVideoJSON = json.getJSONArray(WS_KEY_RECIPE_ASSOCIATED_VIDEOS);
                    // Only the first element is used. Later videos are ignored, and an empty array
                    // leaves associatedVideo null.
                    if (associatedVideoJSON.length() > 0) {
                        JSONObject o = associatedVideoJSON.getJSONObject(0);
                        associatedVideo = new Video(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Ingredients
            if (json.has(WS_KEY_RECIPE_INGREDIENTS) && !json.isNull(WS_KEY_RECIPE_INGREDIENTS)) {
                try {
                    JSONArray subRecipeListJSON = json.getJSONArray(WS_KEY_RECIPE_INGREDIENTS);
                    int jsonLength = subRecipeListJSON.length();
                    subRecipes = new ArrayList<>();
                    for (int i = 0; i < jsonLength; i++) {
                        JSONObject o = subRecipeListJSON.getJSONObject(i);
                        // Each sub-recipe receives this recipe's id, read at the start of the
                        // constructor; recipe 42 passes 42 to every SubRecipe.
                        subRecipes.add(new SubRecipe(o, recipeId));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Steps
            if (json.has(WS_KEY_RECIPE_STEPS) && !json.isNull(WS_KEY_RECIPE_STEPS)) {
                try {
                    JSONArray stepsJSON = json.getJSONArray(WS_KEY_RECIPE_STEPS);
                    int jsonLength = stepsJSON.length();
                    // As with reviews, an empty array gives an empty list and a failing element
                    // keeps the steps added before it.
                    steps = new ArrayList<>();
                    for (int i = 0; i < jsonLength; i++) {
                        JSONObject o = stepsJSON.getJSONObject(i);
                        steps.add(new Step(o));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //Video : dropped when no recipe id can be attached to it
            if (json.has(WS_KEY_RECIPE_VIDEO) && !json.isNull(WS_KEY_RECIPE_VIDEO)) {
                try {
                    JSONObject j = json.getJSONObject(WS_KEY_RECIPE_VIDEO);
                    video = new Video(j);
                    // A video that already carries a non-zero recipe id keeps it, even when it
                    // differs from recipeId. Example: a video with id 0 in recipe 42 becomes 42, a
                    // video with id 0 in a recipe with id 0 is dropped, and a video with id 7 in
                    // recipe 42 stays 7.
                    if (video.getRecipeId() == 0 && recipeId != 0) {
                        video.setRecipeId(recipeId);
                    } else if (video.getRecipeId() == 0) {
                        video = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    video = null;
                }
            }
            //Dish Type
            try {
                if (json.has(WS_KEY_RECIPE_DISH_TYPE) && !json.isNull(WS_KEY_RECIPE_DISH_TYPE)) {
                    dishType = new DishType(json.getJSONObject(WS_KEY_RECIPE_DISH_TYPE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Author
            try {
                if (json.has(WS_KEY_RECIPE_AUTHOR) && !json.isNull(WS_KEY_RECIPE_AUTHOR)) {
                    author = new Author(json.getJSONObject(WS_KEY_RECIPE_AUTHOR));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //Servings only enable if all quantity have been set
            if (subRecipes != null && !subRecipes.isEmpty()) {
                servingsEnable = true;
                for (SubRecipe subRecipe : subRecipes) {
                    for (Ingredient ingredient : subRecipe.getIngredients()) {
                        if (ingredient.getQuantityValue() == 0) {
                            servingsEnable = false;
                            break;
                        }
                    }
                    // Exits the outer loop once the inner loop has found a zero quantity, since
                    // the result can no longer change.
                    if (!servingsEnable) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Used by ORMLite, which needs a no-argument constructor to create a row object before setting
     * its fields.
     */
    Recipe() {

    }
    /**
     * Primary key of the table, stored in column recipe_id; a row's identity is this number.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = DATABASE_FIELD_NAME_ID)
    private int recipeId;
    @DatabaseField()
    private boolean isPrivate = false;
    @DatabaseField()
    private String guid;
    @DatabaseField()
    private boolean tested;
    @DatabaseField()
    private int ratingCount;
    @DatabaseField()
    private int rating;
    @DatabaseField()
    private String preparationTime;
    /**
     * Holds one of VERY_EASY, NORMAL, MIDDLE or HARD whenever it is set through
     * getDifficultyFromInt.
     */
    @Difficulty
    @DatabaseField()
    private int difficulty;
    /**
     * Holds one of CHEAP, EASY or EXPANSIVE whenever it is set through getCostFromInt.
     */
    @Cost
    @DatabaseField()
    private int cost;
    @DatabaseField()
    private String cookingTime;
    @DatabaseField()
    private String title;
    @DatabaseField()
    private String servingsType;
    @DatabaseField()
    private int servingsCount;
    /**
     * Stored as the dish type's dishtype_id value rather than a generated key. video,
     * associatedVideo, brand, author and user follow the same pattern, each with its own foreign
     * column.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_DISH_TYPE, foreign = true, foreignColumnName = "dishtype_id")
    private DishType dishType;
    @DatabaseField()
    private String recipeCategoryId;
    @DatabaseField()
    private int picturesCount;
    /**
     * eager=true loads the pictures together with the recipe. The other foreign collections are
     * lazy, so ORMLite queries them when they are iterated.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Picture> pictures;
    @ForeignCollectionField()
    private Collection<SubRecipe> subRecipes;
    @ForeignCollectionField()
    private Collection<Review> reviews;
    @DatabaseField()
    private String preparationList;
    @DatabaseField()
    private String pageURL;
    @DatabaseField(columnName = DATABASE_FIELD_NAME_VIDEO, foreign = true, foreignColumnName = "video_id")
    private Video video;
    /**
     * Has no database annotation, so ORMLite does not store it in this table. It is filled from
     * JSON, from a Parcel or through setAssociatedRecipes.
     */
    private Collection<Recipe> associatedRecipes;
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ASSOCIATED_VIDEO, foreign = true, foreignColumnName = "video_id")
    private Video associatedVideo;
    @DatabaseField(columnName = DATABASE_FIELD_NAME_BRAND, foreign = true, foreignColumnName = "brand_name")
    private Brand brand;
    @DatabaseField
    private String target;
    @ForeignCollectionField()
    private Collection<Step> steps;
    @DatabaseField
    private String authorComment;
    @DatabaseField(canBeNull = true, columnName = DATABASE_FIELD_TAG_OPS)
    private String tagOps;
    @DatabaseField(foreign = true, columnName = DATABASE_FIELD_NAME_AUTHOR, foreignColumnName = "pseudo")
    private Author author;
    @DatabaseField
    private boolean canComment;
    /**
     * Set only through setHistory or by the database reader; no constructor here reads it.
     */
    @DatabaseField
    private long history;
    /**
     * Set only through setEntirelyLoaded or by the database and Parcel readers; the JSON
     * constructor leaves it false.
     */
    @DatabaseField
    private boolean entirelyLoaded;
    /**
     * Derived in the JSON constructor from ingredient quantities, then kept in its own column.
     */
    @DatabaseField
    private boolean servingsEnable;
    @DatabaseField
    private String privateComment;
    /**
     * Only setUser or the database reader assigns it; neither the JSON constructor nor the Parcel
     * constructor touches it.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_USER, foreign = true, foreignColumnName = "user_pseudo")
    private User user;

    /**
     * Reads values in exactly the order writeToParcel writes them. A change to one side must be
     * mirrored on the other, or every later value is read from the wrong slot.
     */
    private Recipe(Parcel in) {
        recipeId = in.readInt();
        // Cost and difficulty pass through the mapping methods again. This leaves 1 to 3 and 1 to
        // 4 unchanged, but turns a raw 0 loaded from the database into EASY or MIDDLE.
        cost = getCostFromInt(in.readInt());
        difficulty = getDifficultyFromInt(in.readInt());
        rating = in.readInt();
        ratingCount = in.readInt();
        picturesCount = in.readInt();
        servingsCount = in.readInt();
        target = in.readString();
        tested = in.readByte() != 0;
        canComment = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        entirelyLoaded = in.readByte() != 0;
        servingsType = in.readString();
        guid = in.readString();
        privateComment = in.readString();
        pageURL = in.readString();
        preparationList = in.readString();
        cookingTime = in.readString();
        preparationTime = in.readString();
        title = in.readString();
        recipeCategoryId = in.readString();
        dishType = in.readParcelable(DishType.class.getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
        brand = in.readParcelable(Brand.class.getClassLoader());
        author = in.readParcelable(Author.class.getClassLoader());
        // Each list is preceded by a presence byte, so a null collection comes back null and an
        // empty one comes back as an empty ArrayList, whatever collection type was written.
        if (in.readByte() != 0x00) {
            pictures = in.readArrayList(Picture.class.getClassLoader());
        }
        if (in.readByte() != 0x00) {
            reviews = in.readArrayList(Review.class.getClassLoader());
        }
        if (in.readByte() != 0x00) {
            subRecipes = in.readArrayList(SubRecipe.class.getClassLoader());
        }
        if (in.readByte() != 0x00) {
            associatedRecipes = in.readArrayList(Recipe.class.getClassLoader());
        }
        // associatedVideo sits between associatedRecipes and steps because writeToParcel writes it
        // there.
        associatedVideo = in.readParcelable(Video.class.getClassLoader());
        if (in.readByte() != 0x00) {
            steps = in.readArrayList(Step.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * authorComment, tagOps, history, servingsEnable and user are not written, so a recipe rebuilt
     * from the Parcel holds their defaults.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(recipeId);
        out.writeInt(cost);
        out.writeInt(difficulty);
        out.writeInt(rating);
        out.writeInt(ratingCount);
        out.writeInt(picturesCount);
        out.writeInt(servingsCount);
        out.writeString(target);
        out.writeByte((byte) (tested ? 1 : 0));
        out.writeByte((byte) (canComment ? 1 : 0));
        out.writeByte((byte) (isPrivate ? 1 : 0));
        out.writeByte((byte) (entirelyLoaded ? 1 : 0));
        out.writeString(servingsType);
        out.writeString(guid);
        out.writeString(privateComment);
        out.writeString(pageURL);
        out.writeString(preparationList);
        out.writeString(cookingTime);
        out.writeString(preparationTime);
        out.writeString(title);
        out.writeString(recipeCategoryId);
        out.writeParcelable(dishType, flags);
        out.writeParcelable(video, flags);
        out.writeParcelable(brand, flags);
        out.writeParcelable(author, flags);

        // writeList needs a List while the fields are Collections, possibly ORMLite foreign
        // collections, so each is copied into an ArrayList first. The byte before it tells the
        // reader whether a list follows.
        out.writeByte((byte) (pictures == null ? 0x00 : 0x01));
        if (pictures != null) {
            List<Picture> pictureList = new ArrayList<>(pictures);
            out.writeList(pictureList);
        }

        out.writeByte((byte) (reviews == null ? 0x00 : 0x01));
        if (reviews != null) {
            List<Review> reviewList = new ArrayList<>(reviews);
            out.writeList(reviewList);
        }

        out.writeByte((byte) (subRecipes == null ? 0x00 : 0x01));
        if (subRecipes != null) {
            List<SubRecipe> subRecipeList = new ArrayList<>(subRecipes);
            out.writeList(subRecipeList);
        }

        out.writeByte((byte) (associatedRecipes == null ? 0x00 : 0x01));
        if (associatedRecipes != null) {
            List<Recipe> recipeList = new ArrayList<>(associatedRecipes);
            out.writeList(recipeList);
        }

        out.writeParcelable(associatedVideo, flags);

        out.writeByte((byte) (steps == null ? 0x00 : 0x01));
        if (steps != null) {
            List<Step> stepList = new ArrayList<>(steps);
            out.writeList(stepList);
        }
    }

    /**
     * Rebuilds recipes from a Parcel through the private constructor; newArray sizes arrays for
     * Parcel array reads.
     */
    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    /**
     * Prints only id, title and guid; nested objects and lists are left out.
     */
    @Override
    public String toString() {
        return "Recipe{" +
                "recipeId=" + recipeId +
                ", title='" + title + '\'' +
                ", guid='" + guid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals;
        if (obj == this) {
            isEquals = true;
        } else if (obj == null || !(obj instanceof Recipe)) {
            isEquals = false;
        } else {
            Recipe otherRecipe = (Recipe) obj;
            // Two recipes match when they share a non-zero recipeId or a non-empty guid other than
            // INVALID_RECIPE_GUID. Example: ids 5 and 5 match, and ids 5 and 6 with the same valid
            // guid also match. Two recipes with id 0 and null guids match only when they are the
            // same object.
            if ((recipeId != 0 && recipeId == otherRecipe.recipeId) || (!TextUtils.isEmpty(guid) && !guid.equals(INVALID_RECIPE_GUID) && guid.equals(otherRecipe.guid))) {
                isEquals = true;
            } else {
                isEquals = false;
            }
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // equals matches on either the id or the guid, so neither can feed the hash without
        // splitting recipes that are equal.
        int result = 0;
        // Every recipe therefore hashes to 0 and shares one bucket in hash-based collections,
        // where lookups fall back to equals on each entry.
        return result;
    }

    /**
     * Sorts by title ignoring case, so "crêpes" comes before "Tarte". A null argument or a null
     * title on either side compares as 0, equal to anything.
     */
    @Override
    public int compareTo(Recipe recipe) {
        int result;
        if (recipe != null && getTitle() != null && recipe.getTitle() != null) {
            result = getTitle().compareToIgnoreCase(recipe.getTitle());
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Source-only marker annotations on the difficulty and cost fields. They declare no values and
     * the compiler discards them, so the ranges are kept by the mapping methods, not by the
     * annotations.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Difficulty {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Cost {
    }

    /**
     * The difficulty numbers overlap the cost values below, so an int alone does not show which
     * scale it belongs to.
     */
    public static final int VERY_EASY = 1;
    public static final int NORMAL = 2;
    public static final int MIDDLE = 3;
    public static final int HARD = 4;

    public static final int CHEAP = 1;
    public static final int EASY = 2;
    public static final int EXPANSIVE = 3;

    /**
     * Keeps 1 and 3 and maps every other input to EASY (2); 0 or 5 gives 2.
     */
    public int getCostFromInt(int costInt) {
        int cost;
        switch (costInt) {
            case 1:
                cost = Recipe.CHEAP;
                break;
            case 3:
                cost = Recipe.EXPANSIVE;
                break;
            default:
                cost = Recipe.EASY;
                break;
        }
        return cost;
    }

    /**
     * Keeps 1, 2 and 4 and maps every other input, including 3, to MIDDLE (3); 0 or 9 gives 3.
     */
    public int getDifficultyFromInt(int difficultyInt) {
        int difficulty;
        switch (difficultyInt) {
            case 2:
                difficulty = Recipe.NORMAL;
                break;
            case 4:
                difficulty = Recipe.HARD;
                break;
            case 1:
                difficulty = Recipe.VERY_EASY;
                break;
            default:
                difficulty = Recipe.MIDDLE;
                break;
        }
        return difficulty;
    }

    public long getHistory() {
        return history;
    }

    public void setHistory(long history) {
        this.history = history;
    }

    public Video getVideo() {
        return video;
    }

    public Brand getBrand() {
        return brand;
    }

    public DishType getDishType() {
        return dishType;
    }

    public Collection<Review> getReviews() {
        return reviews;
    }

    public Collection<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(Collection<Picture> pictures) {
        this.pictures = pictures;
    }

    public String getTitle() {
        return title;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public String getCookingTime() {
        return cookingTime;
    }

    public int getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public int getServingsCount() {
        return servingsCount;
    }

    public void setServingsCount(int servingsCount) {
        this.servingsCount = servingsCount;
    }

    public String getServingsType() {
        return servingsType;
    }

    public void setServingsType(String servingsType) {
        this.servingsType = servingsType;
    }

    public int getPicturesCount() {
        return picturesCount;
    }

    public void setPicturesCount(int picturesCount) {
        this.picturesCount = picturesCount;
    }

    public Collection<SubRecipe> getSubRecipes() {
        return subRecipes;
    }

    public Collection<Step> getSteps() {
        return steps;
    }

    public String getPreparationList() {
        return preparationList;
    }

    public void setPreparationList(String preparationList) {
        this.preparationList = preparationList;
    }

    public Collection<Recipe> getAssociatedRecipes() {
        return associatedRecipes;
    }

    public void setAssociatedRecipes(Collection<Recipe> associatedRecipes) {
        this.associatedRecipes = associatedRecipes;
    }

    public Video getAssociatedVideo() {
        return associatedVideo;
    }

    public void setAssociatedVideo(Video associatedVideo) {
        this.associatedVideo = associatedVideo;
    }

    public String getPageURL() {
        return pageURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public String getAuthorComment() {
        return authorComment;
    }

    public void setAuthorComment(String authorComment) {
        this.authorComment = authorComment;
    }

    public int getRecipeId() {
        return recipeId;
    }

    /**
     * The held collection is copied into a new ArrayList before adding, so the new reviews go into
     * a plain list whatever collection type was held, such as one read from the database or a
     * Parcel. A null argument makes addAll throw NullPointerException.
     */
    public void addReviews(ArrayList<Review> reviewArrayList) {
        if (reviews == null) {
            reviews = new ArrayList<>();
        }
        reviews = new ArrayList<>(reviews);
        reviews.addAll(reviewArrayList);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isEntirelyLoaded() {
        return entirelyLoaded;
    }

    public void setEntirelyLoaded(boolean entirelyLoaded) {
        this.entirelyLoaded = entirelyLoaded;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getRecipeCategoryId() {
        return recipeCategoryId;
    }

    public void setRecipeCategoryId(String recipeCategoryId) {
        this.recipeCategoryId = recipeCategoryId;
    }

    public boolean isServingsEnable() {
        return servingsEnable;
    }

    public void setServingsEnable(boolean servingsEnable) {
        this.servingsEnable = servingsEnable;
    }

    public Author getAuthor() {
        return author;
    }

    public String getPrivateComment() {
        return privateComment;
    }

    public void setPrivateComment(String privateComment) {
        this.privateComment = privateComment;
    }

    public String getTagOps() {
        return tagOps;
    }

    public void setTagOps(String tagOps) {
        this.tagOps = tagOps;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
