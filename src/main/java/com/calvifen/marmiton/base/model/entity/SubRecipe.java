/*
 * Models one section of a recipe, with a title, a position and its ingredients, stored as an ORM
 * table row and passed between Android components as a Parcelable. The JSON constructor derives
 * the primary key from the parent recipe id and the section order, normalises the title and builds
 * each Ingredient with that key. The parent Recipe is not read from JSON, so setRecipe has to be
 * called before the row is saved, and the parent is not carried across a parcel.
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
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
@DatabaseTable
public class SubRecipe implements Parcelable, Serializable {

    /**
     * ID de version de la classe utilisé pour la serialisation de l'objet
     */
    private static final long serialVersionUID = 3859646037340782191L;

    public static final String DATABASE_FIELD_NAME_ID = "sub_recipe_id";

    public static final String DATABASE_FOREIGN_FIELD_NAME = "recipe";

    public static final String WS_KEY_SUB_RECIPE_ORDER  = "order";

    public static final String WS_KEY_SUB_RECIPE_TITLE = "title";

    public static final String WS_KEY_SUB_RECIPE_INGREDIENTS_LIST = "ingredientsList";

    public static final Creator<SubRecipe> CREATOR = new Parcelable.Creator<SubRecipe>() {

        @Override
        public SubRecipe createFromParcel(Parcel parcel) {
            return new SubRecipe(parcel);
        }

        @Override
        public SubRecipe[] newArray(int size) {
            return new SubRecipe[size];
        }
    };


    /**
     * Primary key, built as "recipeId-order" by the JSON constructor; equals and hashCode depend
     * only on it.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, canBeNull = false, id = true)
    private String subRecipeId;


    @DatabaseField
    private String title;

    @DatabaseField
    private int order;

    /**
     * Declared non-null, so the ORM rejects an insert of this row until setRecipe has given it a
     * parent.
     */
    @DatabaseField(foreignColumnName = "recipe_id", foreign = true, canBeNull = false)
    private Recipe recipe;

    /**
     * Loaded together with the row; when built from JSON it is an ArrayList, and it stays null
     * when the payload has no ingredient list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Ingredient> ingredients;

    /**
     * Empty constructor for the ORM, which then fills the fields by reflection.
     */
    SubRecipe() {}

    /**
     * Constructeur
     * @param jsonObject Objet json contenant la liste des données
     */
    public SubRecipe(JSONObject jsonObject, int recipeId) {

        if(jsonObject != null) {
            this.order = JsonHelper.getJSONInt(jsonObject, WS_KEY_SUB_RECIPE_ORDER);
            // Example: recipeId 42 and order 3 give "42-3", so two sections of one recipe with the
            // same order would share a key.
            this.subRecipeId = String.valueOf(recipeId)+"-"+String.valueOf(this.order);
            this.title = JsonHelper.getJSONString(jsonObject, WS_KEY_SUB_RECIPE_TITLE);

            if (!TextUtils.isEmpty(this.title)) {
                // Uppercases the first character and lowercases the rest: "SAUCE Tomate" becomes
                // "Sauce tomate".
                this.title = this.title.substring(0, 1).toUpperCase() + this.title.substring(1).toLowerCase();
            }

            if(jsonObject.has(WS_KEY_SUB_RECIPE_INGREDIENTS_LIST) && !jsonObject.isNull(WS_KEY_SUB_RECIPE_INGREDIENTS_LIST)) {
                try {
                    JSONArray array = jsonObject.getJSONArray(WS_KEY_SUB_RECIPE_INGREDIENTS_LIST);
                    int arrayLenght = array.length();
                    this.ingredients = new ArrayList<>();
                    for(int i = 0; i < arrayLenght; ++i) {
                        JSONObject ingredientObj = array.getJSONObject(i);
                        // Each ingredient receives this section's key so that it can reference its
                        // parent row.
                        Ingredient ingredient = new Ingredient(ingredientObj, this.subRecipeId);
                        this.ingredients.add(ingredient);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SubRecipe(Parcel parcel) {
        this.subRecipeId = parcel.readString();
        this.title = parcel.readString();
        this.order = parcel.readInt();
        // Reads must follow the exact order of writeToParcel: id, title, order, then the list.
        this.ingredients = parcel.readArrayList(Ingredient.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.subRecipeId);
        parcel.writeString(this.title);
        parcel.writeInt(this.order);
        // writeList takes a List, so the Collection, which may be an ORM collection, is copied
        // into an ArrayList first.
        parcel.writeList(this.ingredients != null ? new ArrayList<>(this.ingredients) : null);
    }

    @Override
    public String toString() {
        return "SubRecipe{" +
                "subRecipeId='" + subRecipeId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && o instanceof SubRecipe) {
            SubRecipe subRecipe = (SubRecipe) o;

            return this.subRecipeId != null ? this.subRecipeId.equals(subRecipe.subRecipeId) : subRecipe.subRecipeId == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.subRecipeId != null ? this.subRecipeId.hashCode() : 0;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public String getTitle() {
        return this.title;
    }

    @SuppressWarnings("unused")
    public Collection<Ingredient> getIngredients() {
        return this.ingredients;
    }
}
