/*
 * Models a fridge ingredient parsed from a JSON object, stored by OrmLite with its id as key. It
 * is linked to a Shelf row and owns a foreign collection of Picture rows. The two local flags,
 * inFridge and selectedInFridge, never come from JSON; updateLocalFields copies them from an
 * earlier instance with the same id onto a freshly parsed one. Ingredients compare by name,
 * ignoring case, and are equal by id.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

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

@DatabaseTable
public class FridgeIngredient implements Parcelable, Serializable, Comparable<FridgeIngredient> {

    private static final long serialVersionUID = 5298302699834894885L;

    private static final String WS_KEY_INGREDIENT_ID = "id";
    private static final String WS_KEY_INGREDIENT_NAME = "name";
    private static final String WS_KEY_INGREDIENT_PICTURES = "pictures";

    public static final String DATABASE_FIELD_NAME_ID = "fridge_ingredient_id";
    public static final String DATABASE_FIELD_NAME = "name";
    public static final String DATABASE_FOREIGN_FIELD_NAME = "shelf";

    FridgeIngredient() {
        // Needed for OrmLite
    }

    /**
     * Only id and name travel through a parcel, in that order; an unparceled instance has both
     * flags false and no pictures or shelf.
     */
    private FridgeIngredient(final Parcel in) {
        this.fridgeIngredientId = in.readString();
        this.name = in.readString();
    }

    public FridgeIngredient(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.fridgeIngredientId = JsonHelper.getJSONString(jsonObject, WS_KEY_INGREDIENT_ID);
            this.name = JsonHelper.getJSONString(jsonObject, WS_KEY_INGREDIENT_NAME);

            // PICTURES
            if (jsonObject.has(WS_KEY_INGREDIENT_PICTURES)
                    && !jsonObject.isNull(WS_KEY_INGREDIENT_PICTURES)) {
                try {
                    // The whole array goes into a single Picture, so a non-empty array yields a
                    // collection of exactly one Picture. An empty array leaves pictures null.
                    final JSONArray picturesJsonArray = jsonObject.getJSONArray(WS_KEY_INGREDIENT_PICTURES);
                    if (picturesJsonArray.length() > 0) {
                        this.pictures = new ArrayList<Picture>();
                        this.pictures.add(new Picture(picturesJsonArray));
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the flags only when the other instance is non-null and has the same id, so a
     * mismatched id leaves this instance unchanged. This instance's id must be non-null because
     * equals is called on it.
     */
    public void updateLocalFields(final FridgeIngredient ingredientToUpdate) {
        if (ingredientToUpdate != null && this.fridgeIngredientId.equals(ingredientToUpdate.fridgeIngredientId)) {
            this.inFridge = ingredientToUpdate.inFridge;
            this.selectedInFridge = ingredientToUpdate.selectedInFridge;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.fridgeIngredientId);
        parcel.writeString(this.name);
    }

    @Override
    public String toString() {
        return "Ingredient{" +
                "fridgeIngredientId=" + fridgeIngredientId +
                ", name='" + name + '\'' +
                ", inFridge='" + inFridge + '\'' +
                ", selectedInFridge='" + selectedInFridge + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !(o instanceof FridgeIngredient)) {
            return false;
        }

        FridgeIngredient otherFridgeIngredient = (FridgeIngredient) o;
        // A null id makes the instance equal only to itself.
        return this.fridgeIngredientId != null && this.fridgeIngredientId.equals(otherFridgeIngredient.fridgeIngredientId);
    }

    @Override
    public int hashCode() {
        return fridgeIngredientId != null ? fridgeIngredientId.hashCode() : 0;
    }

    public static final Creator<FridgeIngredient> CREATOR = new Creator<FridgeIngredient>() {
        @Override
        public FridgeIngredient createFromParcel(final Parcel in) {
            return new FridgeIngredient(in);
        }

        @Override
        public FridgeIngredient[] newArray(final int size) {
            return new FridgeIngredient[size];
        }
    };

    @Override
    public int compareTo(FridgeIngredient other) {
        // Case-insensitive name order, so apple sorts before Banana. When the other object or
        // either name is null the result is 0, so such entries count as equal to anything.
        if (other != null && this.getName() != null && other.getName() != null)
            return this.getName().compareToIgnoreCase(other.getName());
        else
            return 0;
    }

    // Database ID
    @DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private String fridgeIngredientId;

    // INGREDIENT NAME
    @DatabaseField
    private String name;

    // IN FRIDGE
    @DatabaseField
    private boolean inFridge = false;

    /**
     * Second local flag kept alongside inFridge, copied with it by updateLocalFields and shown in
     * toString.
     */
    @DatabaseField
    private boolean selectedInFridge = false;

    // INGREDIENT PICTURES
    @ForeignCollectionField(foreignFieldName = "ingredient")
    private Collection<Picture> pictures;

    // DATABASE: INGREDIENT SHELF
    @DatabaseField(foreign = true, foreignColumnName = "fridge_ingredient_category_id")
    private Shelf shelf;

    public String getFridgeIngredientId() {
        return fridgeIngredientId;
    }

    public String getName() {
        return name;
    }

    public boolean isInFridge() {
        return inFridge;
    }

    public void setInFridge(boolean inFridge) {
        this.inFridge = inFridge;
    }

    public boolean isSelectedInFridge() {
        return selectedInFridge;
    }

    public void setSelectedInFridge(boolean selectedInFridge) {
        this.selectedInFridge = selectedInFridge;
    }

    public Collection<Picture> getPictures() {
        return pictures;
    }

    /**
     * Replaces the picture collection reference; otherwise the JSON constructor sets it only for a
     * non-empty array.
     */
    public void setPictures(Collection<Picture> pictures) {
        this.pictures = pictures;
    }

    public Shelf getShelf() {
        return shelf;
    }

    /**
     * Sets the foreign Shelf link, which neither the JSON nor the parcel constructor fills.
     */
    public void setShelf(Shelf shelf) {
        this.shelf = shelf;
    }
}
