/*
 * Represents a fridge shelf with an id, a name, pictures and ingredients. It is built from service
 * JSON, stored with ORMLite and sorted by a fixed order from Constants. The JSON constructor
 * creates child FridgeIngredient objects and points each back to this shelf with setShelf. Both
 * collections are ORMLite foreign collections joined on the children's "shelf" field. Only the id
 * and name cross a Parcel, so a shelf rebuilt from a Parcel has null pictures and ingredients.
 * Equality and hashing use fridgeShelfId; compareTo uses the id's position in
 * Constants.FRIDGE_SHELVES_ORDER.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.Constants;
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

/**
 * Infos for fridge shelf
 *
 */
@DatabaseTable
public class Shelf implements Parcelable, Serializable, Comparable<Shelf> {

    private static final long serialVersionUID = 7487893244608865987L;

    public static final String WS_KEY_SHELF_ID            = "id";
    public static final String WS_KEY_SHELF_NAME          = "name";
    public static final String WS_KEY_SHELF_INGREDIENTS   = "ingredients";
    public static final String WS_KEY_SHELF_PICTURES          = "pictures";

    public static final String DATABASE_FIELD_NAME_ID     = "fridge_ingredient_category_id";

    /**
     * A string key taken from the service "id" value and stored in the
     * fridge_ingredient_category_id column.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = DATABASE_FIELD_NAME_ID)
    private String fridgeShelfId;

    @DatabaseField
    private String name;

    /**
     * When loaded by ORMLite, this is filled from pictures whose "shelf" field points here. From
     * JSON it is either an ArrayList or null.
     */
    @ForeignCollectionField(foreignFieldName = "shelf")
    private Collection<Picture> pictures;

    @ForeignCollectionField(foreignFieldName = "shelf")
    private Collection<FridgeIngredient> ingredients;

    /**
     * No-argument constructor ORMLite needs to create rows.
     */
    Shelf() {

    }

    public Shelf(JSONObject o) {
        if (o != null) {
            this.fridgeShelfId = JsonHelper.getJSONString(o, WS_KEY_SHELF_ID);
            this.name = JsonHelper.getJSONString(o, WS_KEY_SHELF_NAME);

            // The whole pictures array goes to a single Picture constructor, not one per element,
            // so this collection holds at most one entry. An empty array leaves pictures null.
            if (o.has(WS_KEY_SHELF_PICTURES) && !o.isNull(WS_KEY_SHELF_PICTURES)) {
                try {
                    JSONArray picturesArray = o.getJSONArray(WS_KEY_SHELF_PICTURES);
                    if (picturesArray.length() > 0) {
                        this.pictures = new ArrayList<>();
                        this.pictures.add(new Picture(picturesArray));
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }

            if (o.has(WS_KEY_SHELF_INGREDIENTS) && !o.isNull(WS_KEY_SHELF_INGREDIENTS)) {
                try {
                    // The list is created before the array is read. A key that is not an array
                    // leaves an empty list, and a bad element stops the loop with the earlier
                    // ingredients kept. Example: with three elements where the second is not an
                    // object, one ingredient remains.
                    this.ingredients = new ArrayList<>();
                    JSONArray ingredients = o.getJSONArray(WS_KEY_SHELF_INGREDIENTS);
                    for (int i = 0; i < ingredients.length(); i++) {
                        final JSONObject ingredientJson = ingredients.getJSONObject(i);
                        final FridgeIngredient ingredient = new FridgeIngredient(ingredientJson);
                        // Sets the back-reference before the ingredient is added, so every
                        // ingredient in the list points to this shelf.
                        ingredient.setShelf(this);
                        this.ingredients.add(ingredient);
                    }
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    // Parcelable
    private Shelf(Parcel source) {
        // Reads id then name, matching writeToParcel.
        this.fridgeShelfId = source.readString();
        this.name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fridgeShelfId);
        dest.writeString(this.name);
    }

    public static final Creator<Shelf> CREATOR = new Creator<Shelf>() {
        @Override
        public Shelf createFromParcel(Parcel source) {
            return new Shelf(source);
        }

        @Override
        public Shelf[] newArray(int size) {
            return new Shelf[size];
        }
    };

    @Override
    public String toString() {
        return "Ingredient{" + "fridgeShelfId=" + this.fridgeShelfId + ", name='" + this.name + '\'' + '}';
    }

    /**
     * A shelf with a null id is equal only to itself, even compared with another null-id shelf.
     * hashCode returns 0 for that case.
     */
    @Override
    public boolean equals(Object o) {
        // return true if the objects are identical
        // (contain the same memory address)
        if (o == this) { return true; }

        // return false if they are not of the same type
        if (o == null || o instanceof Shelf == false) { return false; }

        // now, we know they are of the same type, so we can cast
        Shelf other = (Shelf) o;

        // then, we test for equality on identical types of relevant fields
        return this.fridgeShelfId != null && this.fridgeShelfId.equals(other.fridgeShelfId);

    }

    @Override
    public int hashCode() {
        return this.fridgeShelfId != null ? this.fridgeShelfId.hashCode() : 0;
    }

    public String getFridgeShelfId() {
        return this.fridgeShelfId;
    }

    public String getName() {
        return this.name;
    }

    public Collection<Picture> getPictures() {
        return this.pictures;
    }

    public void setPictures(Collection<Picture> pictures) {
        this.pictures = pictures;
    }

    public Collection<FridgeIngredient> getIngredients() {
        return this.ingredients;
    }

    public void setIngredients(Collection<FridgeIngredient> ingredients) {
        this.ingredients = ingredients;
    }

    /**
     * A lower index in FRIDGE_SHELVES_ORDER sorts first. An id the lookup can't find gets -1, so
     * it sorts ahead of every found id and ties with other unfound ones. A null argument compares
     * as equal. The result can be 0 for shelves that equals treats as different.
     */
    @Override
    public int compareTo(Shelf another) {
        int result = 0;
        if (another != null) {
            int index_this = Constants.FRIDGE_SHELVES_ORDER.indexOf(this.getFridgeShelfId());
            int index_other = Constants.FRIDGE_SHELVES_ORDER.indexOf(another.getFridgeShelfId());
            if (index_this < index_other) {
                result = -1;
            } else if (index_this != index_other) {
                result = 1;
            }
        }
        return result;
    }
}
