/*
 * Models a recipe parsed from a JSON object, including its nested similar and associated recipes,
 * pictures, reviews, videos, brand details and five category objects, and carries it between
 * Android components as a Parcel. The JSON constructor reads scalar fields through the inherited
 * getJSON helpers, builds each nested list only when its key is present, and stamps visited with
 * the current time. writeToParcel and the private Parcel constructor must handle the fields in
 * exactly the same order and types, and CREATOR routes Parcel reads to that constructor. Two
 * recipes count as equal when either the id or the guid matches, and getPictureUrl picks a picture
 * URL by a size name.
 */
package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;
import com.calvifen.common.object.Smart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipe extends AbstractObject implements Parcelable, Serializable {

    private static final long serialVersionUID = -6559909479575794785L;

    private int id;
    private int carbohydrates;
    private int calories;
    private int fat;
    private int authorID;
    private int protein;
    private int cost;
    private int difficulty;
    private int rating;
    private int ratingCount;
    private String guid;
    private String privateComment;
    private boolean tested;
    private boolean withAlcohol;
    private boolean canComment;
    private boolean vegetarian;
    /**
     * Starts false until the JSON or a Parcel sets it, and decides whether the "brand" object is
     * read at all.
     */
    private boolean brandRecipe = false;
    private String pageURL;
    private String ingredientList;
    private String preparationList;
    private String servings;
    private String text;
    private String author;
    private String cookingTime;
    private String preparationTime;
    private String title;

    /**
     * The three brand fields stay null unless brandRecipe is true and the JSON holds a "brand"
     * object.
     */
    private String brandName;
    private String brandUrl;
    private String brandLogo;

    /**
     * Parsed from the "published" string by the inherited formatDate, and stored in a Parcel as
     * epoch milliseconds.
     */
    private Calendar published;
    private RecipeCategory dishType;
    private RecipeCategory dishSubType;
    private RecipeCategory cookingType;
    private RecipeCategory cookingHeat;
    private RecipeCategory area;
    /**
     * Nested recipes are parsed with a null Smart, so they start without one.
     */
    private ArrayList<Recipe> similarRecipes;
    private ArrayList<Recipe> associatedRecipes;
    private ArrayList<Picture> pictures;
    private ArrayList<Review> reviews;
    private ArrayList<Video> associatedVideos;
    private Video video;
    /**
     * Starts at zero and is never read from JSON; only setLikes and a Parcel change it.
     */
    private int likes;

    /**
     * Given to the two-argument constructor and written into the Parcel; null for nested recipes
     * and for the one-argument constructor.
     */
    private Smart smart;
    /**
     * Set to the time of parsing by the JSON constructor and carried through Parcel round trips
     * unchanged.
     */
    private Calendar visited;
    /**
     * Not read from JSON; set only through setCategory or restored from a Parcel.
     */
    private RecipeCategory category;
    /**
     * Taken from the JSON count, not from the size of pictures, so the two can differ.
     */
    private int picturesCount;

    /**
     * Equals 320 divided by 184, the width over height of the size named by PICTURE_HD.
     */
    public static final float PICTURE_HD_RATIO = 1.739130f;
    /**
     * These names are matched as substrings of picture names in getPictureUrl to choose a size.
     */
    public static final String PICTURE_HD = "picture320x184";
    public static final String PICTURE_MD = "picture220x170";
    public static final String PICTURE_SD = "picture110x82";

    /**
     * Does nothing when jsonObject is null, leaving every field at its default, so published and
     * visited stay null.
     */
    public Recipe(JSONObject jsonObject, Smart smart) {
        if (jsonObject != null) {
            this.smart = smart;

            id = getJSONIntData(jsonObject, "id");
            published = formatDate(getJSONStringData(jsonObject, "published"));
            title = getJSONStringData(jsonObject, "title");
            tested = getJSONBooleanData(jsonObject, "isTested", false);
            ratingCount = getJSONIntData(jsonObject, "ratingCount");
            rating = getJSONIntData(jsonObject, "rating");
            preparationTime = getJSONStringData(jsonObject, "preparationTime");
            vegetarian = getJSONBooleanData(jsonObject, "isVegetarian", false);
            brandRecipe = getJSONBooleanData(jsonObject, "isBrandRecipe", false);
            // The brand object is only looked at for brand recipes; getJSONObject throws if
            // "brand" is missing or not an object, and the catch then leaves the three brand
            // fields null while parsing goes on.
            if (brandRecipe) {
                try {
                    JSONObject jsonBrand = jsonObject.getJSONObject("brand");
                    if (jsonBrand != null) {
                        brandName = getJSONStringData(jsonBrand, "name");
                        brandUrl = getJSONStringData(jsonBrand, "brandUrl");
                        brandLogo = getJSONStringData(jsonBrand, "logoUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            guid = getJSONStringData(jsonObject, "guid");

            difficulty = getJSONIntData(jsonObject, "difficulty");
            cost = getJSONIntData(jsonObject, "cost");
            cookingTime = getJSONStringData(jsonObject, "cookingTime");
            author = getJSONStringData(jsonObject, "author");
            text = getJSONStringData(jsonObject, "text");
            servings = getJSONStringData(jsonObject, "servings");
            protein = getJSONIntData(jsonObject, "protein");
            preparationList = getJSONStringData(jsonObject, "preparationList");
            ingredientList = getJSONStringData(jsonObject, "ingredientList");
            pageURL = getJSONStringData(jsonObject, "pageURL");
            authorID = getJSONIntData(jsonObject, "authorID");
            picturesCount = getJSONIntData(jsonObject, "picturesCount");
            carbohydrates = getJSONIntData(jsonObject, "carbohydrates");
            calories = getJSONIntData(jsonObject, "calories");
            canComment = getJSONBooleanData(jsonObject, "canComment", false);
            withAlcohol = getJSONBooleanData(jsonObject, "withAlcohol", false);
            fat = getJSONIntData(jsonObject, "fat");

            privateComment = getJSONStringData(jsonObject, "privateComment");

            // Each list below is created only when its key exists, so an absent key leaves the
            // field null rather than empty; the list is allocated before the loop, so a
            // JSONException on, say, the third element keeps the first two and drops the rest.
            if (jsonObject.has("similarRecipes")) {
                try {
                    JSONArray jsonSimilarRecipes = jsonObject.getJSONArray("similarRecipes");
                    int lenght = jsonSimilarRecipes.length();
                    similarRecipes = new ArrayList<>();
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonSimilar = jsonSimilarRecipes.getJSONObject(i);
                        // Passing null for Smart keeps nested recipes from getting the parent's
                        // object; each nested recipe also gets its own visited time.
                        similarRecipes.add(new Recipe(jsonSimilar, null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Pictures keep their JSON array order, which matters because getPictureUrl returns
            // the first name that matches.
            if (jsonObject.has("pictures")) {
                try {
                    JSONArray jsonPictures = jsonObject.getJSONArray("pictures");
                    int lenght = jsonPictures.length();
                    pictures = new ArrayList<>();
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonPicture = jsonPictures.getJSONObject(i);
                        pictures.add(new Picture(jsonPicture));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If the value is not an array, getJSONArray throws before the list is allocated, so
            // reviews stays null just as when the key is absent.
            if (jsonObject.has("reviews")) {
                try {
                    JSONArray jsonReviews = jsonObject.getJSONArray("reviews");
                    int lenght = jsonReviews.length();
                    reviews = new ArrayList<>();
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonReview = jsonReviews.getJSONObject(i);
                        reviews.add(new Review(jsonReview));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Associated and similar recipes recurse into this constructor, so their own nested
            // lists are parsed too, one level deeper for each level of nesting in the JSON.
            if (jsonObject.has("associatedRecipes")) {
                try {
                    JSONArray jsonAssociatedRecipes = jsonObject.getJSONArray("associatedRecipes");
                    int lenght = jsonAssociatedRecipes.length();
                    associatedRecipes = new ArrayList<>();
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonAssociated = jsonAssociatedRecipes.getJSONObject(i);
                        associatedRecipes.add(new Recipe(jsonAssociated, null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The isNull check skips an explicit JSON null, which getJSONObject would reject; on
            // any exception video is reset to null.
            if (jsonObject.has("video") && !jsonObject.isNull("video")) {
                try {
                    video = new Video(jsonObject.getJSONObject("video"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    video = null;
                }
            }
            // Videos are parsed one by one, and a failure partway through the array keeps the
            // videos already added.
            if (jsonObject.has("associatedVideos")) {
                try {
                    JSONArray jsonAssociatedVideos = jsonObject.getJSONArray("associatedVideos");
                    int lenght = jsonAssociatedVideos.length();
                    associatedVideos = new ArrayList<>();
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonAssociated = jsonAssociatedVideos.getJSONObject(i);
                        associatedVideos.add(new Video(jsonAssociated));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // One try block covers all five categories, in the order area, cookingHeat,
            // cookingType, dishSubType, dishType, so a bad value under one key leaves that
            // category and every later one null.
            try {
                if (jsonObject.has("area")) {
                    area = new RecipeCategory(jsonObject.getJSONObject("area"));
                }
                if (jsonObject.has("cookingHeat")) {
                    cookingHeat = new RecipeCategory(jsonObject.getJSONObject("cookingHeat"));
                }
                if (jsonObject.has("cookingType")) {
                    cookingType = new RecipeCategory(jsonObject.getJSONObject("cookingType"));
                }
                if (jsonObject.has("dishSubType")) {
                    dishSubType = new RecipeCategory(jsonObject.getJSONObject("dishSubType"));
                }
                if (jsonObject.has("dishType")) {
                    dishType = new RecipeCategory(jsonObject.getJSONObject("dishType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Taken from the device clock in the default time zone at parse time; likes is reset
            // to zero explicitly.
            visited = Calendar.getInstance();
            likes = 0;
        }
    }

    /**
     * Same as passing a null Smart, as is done for nested recipes.
     */
    public Recipe(JSONObject jsonObject) {
        this(jsonObject, null);
    }

    /*
    Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve ints, five booleans as bytes, fourteen strings, two timestamps, six
     * categories, the Smart, five lists and the video; the Parcel constructor reads them back in
     * this exact order, so adding or moving a field here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(carbohydrates);
        out.writeInt(calories);
        out.writeInt(fat);
        out.writeInt(authorID);
        out.writeInt(protein);
        out.writeInt(cost);
        out.writeInt(difficulty);
        out.writeInt(rating);
        out.writeInt(ratingCount);
        out.writeInt(likes);
        out.writeInt(picturesCount);

        // Booleans go out as 1 or 0, and the reader maps any nonzero byte back to true.
        out.writeByte((byte) (tested ? 1 : 0));
        out.writeByte((byte) (withAlcohol ? 1 : 0));
        out.writeByte((byte) (canComment ? 1 : 0));
        out.writeByte((byte) (vegetarian ? 1 : 0));
        out.writeByte((byte) (brandRecipe ? 1 : 0));

        out.writeString(guid);
        out.writeString(privateComment);
        out.writeString(pageURL);
        out.writeString(ingredientList);
        out.writeString(preparationList);
        out.writeString(servings);
        out.writeString(text);
        out.writeString(author);
        out.writeString(cookingTime);
        out.writeString(preparationTime);
        out.writeString(title);

        out.writeString(brandName);
        out.writeString(brandUrl);
        out.writeString(brandLogo);

        // Both published and visited must be non-null here; dates are flattened to epoch
        // milliseconds, so the Calendar's own time zone is not kept and the reader rebuilds it in
        // the default zone.
        out.writeLong(published.getTime().getTime());
        out.writeLong(visited.getTime().getTime());

        // writeParcelable also records each object's class name, which the reader resolves with
        // the class loader it is given to find the CREATOR.
        out.writeParcelable(dishType, flags);
        out.writeParcelable(dishSubType, flags);
        out.writeParcelable(cookingType, flags);
        out.writeParcelable(cookingHeat, flags);
        out.writeParcelable(area, flags);
        out.writeParcelable(category, flags);

        out.writeParcelable(smart, flags);
        // writeList writes each element with writeValue, so list items must be types a Parcel can
        // write, such as Parcelable or Serializable objects.
        out.writeList(similarRecipes);
        out.writeList(associatedRecipes);
        out.writeList(pictures);
        out.writeList(reviews);
        out.writeList(associatedVideos);
        // writeValue tags the video with its type so readValue can restore it.
        out.writeValue(video);
    }

    /**
     * Does not run the JSON constructor, so visited comes from the Parcel rather than the clock
     * and likes keeps its written value.
     */
    private Recipe(Parcel in) {
        id = in.readInt();
        carbohydrates = in.readInt();
        calories = in.readInt();
        fat = in.readInt();
        authorID = in.readInt();
        protein = in.readInt();
        cost = in.readInt();
        difficulty = in.readInt();
        rating = in.readInt();
        ratingCount = in.readInt();
        likes = in.readInt();
        picturesCount = in.readInt();

        tested = in.readByte() != 0;
        withAlcohol = in.readByte() != 0;
        canComment = in.readByte() != 0;
        vegetarian = in.readByte() != 0;
        brandRecipe = in.readByte() != 0;

        guid = in.readString();
        privateComment = in.readString();
        pageURL = in.readString();
        ingredientList = in.readString();
        preparationList = in.readString();
        servings = in.readString();
        text = in.readString();
        author = in.readString();
        cookingTime = in.readString();
        preparationTime = in.readString();
        title = in.readString();

        brandName = in.readString();
        brandUrl = in.readString();
        brandLogo = in.readString();

        // Calendar.getInstance gives a fresh calendar in the default zone, and setTimeInMillis
        // then moves it to the stored instant.
        published = Calendar.getInstance();
        published.setTimeInMillis(in.readLong());
        visited = Calendar.getInstance();
        visited.setTimeInMillis(in.readLong());

        // The class loader lets the CREATOR named in the Parcel be found; a category written as
        // null comes back as null.
        dishType = in.readParcelable(RecipeCategory.class.getClassLoader());
        dishSubType = in.readParcelable(RecipeCategory.class.getClassLoader());
        cookingType = in.readParcelable(RecipeCategory.class.getClassLoader());
        cookingHeat = in.readParcelable(RecipeCategory.class.getClassLoader());
        area = in.readParcelable(RecipeCategory.class.getClassLoader());
        category = in.readParcelable(RecipeCategory.class.getClassLoader());

        smart = in.readParcelable(Smart.class.getClassLoader());
        // readArrayList returns an untyped list that is assigned here unchecked, and the loader
        // passed must be able to load the element class, for example Recipe for nested recipes.
        similarRecipes = in.readArrayList(Recipe.class.getClassLoader());
        associatedRecipes = in.readArrayList(Recipe.class.getClassLoader());
        pictures = in.readArrayList(Picture.class.getClassLoader());
        reviews = in.readArrayList(Review.class.getClassLoader());
        associatedVideos = in.readArrayList(Video.class.getClassLoader());
        // readValue returns Object, hence the cast to Video.
        video = (Video) in.readValue(Video.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel whenever a Recipe is read from a Parcel, and newArray to
     * allocate a typed array of the requested size.
     */
    public static final Parcelable.Creator<Recipe> CREATOR
            = new Parcelable.Creator<Recipe>() {
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
    /*
    End
     */

    public String getPictureUrl(String querySize) {
        // Returns the URL of the first picture whose name contains querySize, for example
        // PICTURE_HD matches "picture320x184". Returns null when nothing matches or there are no
        // pictures, e.g. when the JSON had no "pictures" key.
        if (pictures == null) {
            return null;
        }
        // The match is a substring test, so a name like "picture320x184_2" also satisfies
        // PICTURE_HD.
        for (Picture picture : pictures) {
            if (picture.getName().contains(querySize)) {
                return picture.getUrl();
            }
        }
        return null;
    }

    /**
     * Two recipes are equal when their ids match or their guids match; for example id 5 with guid
     * "a" equals id 7 with guid "a", and also equals id 5 with guid "b".
     */
    @Override
    public boolean equals(Object that) {
        if (that != null && that instanceof Recipe) {
            return Integer.valueOf(this.id).equals(Integer.valueOf(((Recipe) that).getId())) || this.guid.equals(((Recipe) that).getGuid());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Recipes equal by id or by guid alone must share a hash, so no single field can be used.
        return 0;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        // id is one of the two keys in equals, so changing it changes which recipes this one
        // equals.
        this.id = id;
    }

    /**
     * @return the carbohydrates
     */
    public int getCarbohydrates() {
        return carbohydrates;
    }

    /**
     * @param carbohydrates the carbohydrates to set
     */
    public void setCarbohydrates(int carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    /**
     * @return the calories
     */
    public int getCalories() {
        return calories;
    }

    /**
     * @param calories the calories to set
     */
    public void setCalories(int calories) {
        this.calories = calories;
    }

    /**
     * @return the fat
     */
    public int getFat() {
        return fat;
    }

    /**
     * @param fat the fat to set
     */
    public void setFat(int fat) {
        this.fat = fat;
    }

    /**
     * @return the authorID
     */
    public int getAuthorID() {
        return authorID;
    }

    /**
     * @param authorID the authorID to set
     */
    public void setAuthorID(int authorID) {
        this.authorID = authorID;
    }

    /**
     * @return the protein
     */
    public int getProtein() {
        return protein;
    }

    /**
     * @param protein the protein to set
     */
    public void setProtein(int protein) {
        this.protein = protein;
    }

    /**
     * @return the cost
     */
    public int getCost() {
        return cost;
    }

    /**
     * @param cost the cost to set
     */
    public void setCost(int cost) {
        this.cost = cost;
    }

    /**
     * @return the difficulty
     */
    public int getDifficulty() {
        return difficulty;
    }

    /**
     * @param difficulty the difficulty to set
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * @return the rating
     */
    public int getRating() {
        return rating;
    }

    /**
     * @param rating the rating to set
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * @return the ratingCount
     */
    public int getRatingCount() {
        return ratingCount;
    }

    /**
     * @param ratingCount the ratingCount to set
     */
    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        // guid is the second key in equals; a recipe matches another that has the same guid even
        // when the ids differ.
        this.guid = guid;
    }

    /**
     * @return the privateComment
     */
    public String getPrivateComment() {
        return privateComment;
    }

    /**
     * @param privateComment the privateComment to set
     */
    public void setPrivateComment(String privateComment) {
        this.privateComment = privateComment;
    }

    /**
     * @return the tested
     */
    public boolean isTested() {
        return tested;
    }

    /**
     * @param tested the tested to set
     */
    public void setTested(boolean tested) {
        this.tested = tested;
    }

    /**
     * @return the withAlcohol
     */
    public boolean isWithAlcohol() {
        return withAlcohol;
    }

    /**
     * @param withAlcohol the withAlcohol to set
     */
    public void setWithAlcohol(boolean withAlcohol) {
        this.withAlcohol = withAlcohol;
    }

    /**
     * @return the canComment
     */
    public boolean isCanComment() {
        return canComment;
    }

    /**
     * @param canComment the canComment to set
     */
    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    /**
     * @return the vegetarian
     */
    public boolean isVegetarian() {
        return vegetarian;
    }

    /**
     * @param vegetarian the vegetarian to set
     */
    public void setVegetarian(boolean vegetarian) {
        this.vegetarian = vegetarian;
    }

    /**
     * @return the brandRecipe
     */
    public boolean isBrandRecipe() {
        // Reflects "isBrandRecipe" from the JSON, not whether the brand fields are filled.
        return brandRecipe;
    }

    /**
     * @param brandRecipe the brandRecipe to set
     */
    public void setBrandRecipe(boolean brandRecipe) {
        this.brandRecipe = brandRecipe;
    }

    /**
     * @return the pageURL
     */
    public String getPageURL() {
        return pageURL;
    }

    /**
     * @param pageURL the pageURL to set
     */
    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    /**
     * @return the ingredientList
     */
    public String getIngredientList() {
        // Held as one string, as sent under "ingredientList", and not split into items here.
        return ingredientList;
    }

    /**
     * @param ingredientList the ingredientList to set
     */
    public void setIngredientList(String ingredientList) {
        this.ingredientList = ingredientList;
    }

    /**
     * @return the preparationList
     */
    public String getPreparationList() {
        return preparationList;
    }

    /**
     * @param preparationList the preparationList to set
     */
    public void setPreparationList(String preparationList) {
        this.preparationList = preparationList;
    }

    /**
     * @return the servings
     */
    public String getServings() {
        // Kept as a string, as are cookingTime and preparationTime, so no numeric parsing happens
        // here.
        return servings;
    }

    /**
     * @param servings the servings to set
     */
    public void setServings(String servings) {
        this.servings = servings;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @return the cookingTime
     */
    public String getCookingTime() {
        return cookingTime;
    }

    /**
     * @param cookingTime the cookingTime to set
     */
    public void setCookingTime(String cookingTime) {
        this.cookingTime = cookingTime;
    }

    /**
     * @return the preparationTime
     */
    public String getPreparationTime() {
        return preparationTime;
    }

    /**
     * @param preparationTime the preparationTime to set
     */
    public void setPreparationTime(String preparationTime) {
        this.preparationTime = preparationTime;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        // Recipe keeps its own title field and does not extend Item.
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the published
     */
    public Calendar getPublished() {
        // Returns the stored Calendar itself, so changes a caller makes to it alter this recipe.
        return published;
    }

    /**
     * @param published the published to set
     */
    public void setPublished(Calendar published) {
        // Must not become null before writeToParcel, which reads its time.
        this.published = published;
    }

    /**
     * @return the dishType
     */
    public RecipeCategory getDishType() {
        // Null when the JSON had no "dishType" key or when an earlier category in the parse block
        // failed.
        return dishType;
    }

    /**
     * @param dishType the dishType to set
     */
    public void setDishType(RecipeCategory dishType) {
        this.dishType = dishType;
    }

    /**
     * @return the dishSubType
     */
    public RecipeCategory getDishSubType() {
        return dishSubType;
    }

    /**
     * @param dishSubType the dishSubType to set
     */
    public void setDishSubType(RecipeCategory dishSubType) {
        this.dishSubType = dishSubType;
    }

    /**
     * @return the cookingType
     */
    public RecipeCategory getCookingType() {
        return cookingType;
    }

    /**
     * @param cookingType the cookingType to set
     */
    public void setCookingType(RecipeCategory cookingType) {
        this.cookingType = cookingType;
    }

    /**
     * @return the cookingHeat
     */
    public RecipeCategory getCookingHeat() {
        return cookingHeat;
    }

    /**
     * @param cookingHeat the cookingHeat to set
     */
    public void setCookingHeat(RecipeCategory cookingHeat) {
        this.cookingHeat = cookingHeat;
    }

    /**
     * @return the area
     */
    public RecipeCategory getArea() {
        return area;
    }

    /**
     * @param area the area to set
     */
    public void setArea(RecipeCategory area) {
        this.area = area;
    }

    /**
     * @return the similarRecipes
     */
    public ArrayList<Recipe> getSimilarRecipes() {
        // Null, not empty, when the JSON had no "similarRecipes" array, and the nested recipes
        // carry no Smart.
        return similarRecipes;
    }

    /**
     * @param similarRecipes the similarRecipes to set
     */
    public void setSimilarRecipes(ArrayList<Recipe> similarRecipes) {
        // Stores the caller's list itself, so later changes to that list show up here.
        this.similarRecipes = similarRecipes;
    }

    /**
     * @return the associatedRecipes
     */
    public ArrayList<Recipe> getAssociatedRecipes() {
        return associatedRecipes;
    }

    /**
     * @param associatedRecipes the associatedRecipes to set
     */
    public void setAssociatedRecipes(ArrayList<Recipe> associatedRecipes) {
        this.associatedRecipes = associatedRecipes;
    }

    /**
     * @return the pictures
     */
    public ArrayList<Picture> getPictures() {
        // Returns the live list that getPictureUrl searches, so edits to it change later lookups.
        return pictures;
    }

    /**
     * @param pictures the pictures to set
     */
    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    /**
     * @return the reviews
     */
    public ArrayList<Review> getReviews() {
        // Null when "reviews" was absent or was not an array.
        return reviews;
    }

    /**
     * @param reviews the reviews to set
     */
    public void setReviews(ArrayList<Review> reviews) {
        this.reviews = reviews;
    }

    /**
     * @return the associatedVideos
     */
    public ArrayList<Video> getAssociatedVideos() {
        // May hold fewer videos than the JSON array if one of them failed to parse.
        return associatedVideos;
    }

    /**
     * @param associatedVideos the associatedVideos to set
     */
    public void setAssociatedVideos(ArrayList<Video> associatedVideos) {
        this.associatedVideos = associatedVideos;
    }

    /**
     * @return the likes
     */
    public int getLikes() {
        return likes;
    }

    /**
     * @param likes the likes to set
     */
    public void setLikes(int likes) {
        // Apart from a Parcel, this is the only way to change likes, which starts at zero.
        this.likes = likes;
    }

    /**
     * @return the smart
     */
    public Smart getSmart() {
        return smart;
    }

    /**
     * @param smart the smart to set
     */
    public void setSmart(Smart smart) {
        this.smart = smart;
    }

    /**
     * @return the visited
     */
    public Calendar getVisited() {
        return visited;
    }

    /**
     * @param visited the visited to set
     */
    public void setVisited(Calendar visited) {
        // Like published, visited must stay non-null for writeToParcel.
        this.visited = visited;
    }

    /**
     * @return the category
     */
    public RecipeCategory getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(RecipeCategory category) {
        this.category = category;
    }

    /**
     * @return the picturesCount
     */
    public int getPicturesCount() {
        // Has no setter; it changes only through parsing or a Parcel.
        return picturesCount;
    }

    public Video getVideo() {
        // Null when the JSON had no "video", held an explicit null there, or held a value that
        // failed to parse.
        return video;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * Setting the brand fields does not set brandRecipe; the two are kept separately.
     */
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandUrl() {
        return brandUrl;
    }

    public void setBrandUrl(String brandUrl) {
        this.brandUrl = brandUrl;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }
}
