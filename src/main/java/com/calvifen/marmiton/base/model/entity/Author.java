/*
 * Author entity that is built from a web-service JSON object, stored by ORMLite with the pseudo as
 * its primary key, and passed between Android components as a Parcel. Identity rests on the pseudo
 * alone: equals and hashCode ignore picture and recipeCount, so two instances with the same pseudo
 * count as the same author.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable
public class Author implements Parcelable, Serializable {

    /**
     * The unique serialVersionUID for this class
     */
    private static final long serialVersionUID = -215920264787250982L;

    /**
     * Defines the JSON key for a recipe author
     */
    private static final String WS_KEY_AUTHOR_PICTURE = "picture";
    private static final String WS_KEY_AUTHOR_PSEUDO = "pseudo";
    private static final String WS_KEY_AUTHOR_RECIPE_COUNT = "recipeCount";
    /**
     * The id column is named with the same string as the JSON pseudo key, so "pseudo" is both the
     * key read from JSON and the database column name.
     */
    public static final String DATABASE_FIELD_NAME_ID = WS_KEY_AUTHOR_PSEUDO;

    /**
     * Holds the URL of the picture
     */
    @DatabaseField
    private String picture;

    /**
     * Holds the pseudo of the author
     */
    @DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private String pseudo;

    /**
     * Holds the number of recipe of this author
     */
    @DatabaseField
    private int recipeCount;

    /**
     * Constructor needed by ormlite
     */
    Author() {}

    /**
     * Creates a new instance and sets its initial values by parsing the given JSON object
     * @param jsonObject The JSON object containing the author
     */
    public Author(final JSONObject jsonObject) {
        // With a null JSON object every field keeps its default: both strings stay null and
        // recipeCount stays 0.
        if (jsonObject != null) {
            this.pseudo = JsonHelper.getJSONString(jsonObject, WS_KEY_AUTHOR_PSEUDO);
            this.picture = JsonHelper.getJSONString(jsonObject, WS_KEY_AUTHOR_PICTURE);
            this.recipeCount = JsonHelper.getJSONInt(jsonObject, WS_KEY_AUTHOR_RECIPE_COUNT);
        }
    }


    private Author(final Parcel in) {
        pseudo = in.readString();
        picture = in.readString();
        recipeCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order pseudo, picture, recipeCount must match the read order in the Parcel
        // constructor, because Parcel values are read back by position, not by name.
        dest.writeString(pseudo);
        dest.writeString(picture);
        dest.writeInt(recipeCount);
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Author");
        sb.append("{picture='").append(picture).append("'");
        sb.append(", pseudo='").append(pseudo).append("'");
        sb.append(", recipeCount=").append(recipeCount);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = true;
        // Equality is decided by pseudo only. Two authors whose pseudo is null are equal, because
        // isEqual starts true and neither null branch changes it.
        if (this == obj) {
            isEqual = true;
        } else if ((obj == null) || !(obj instanceof Author)) {
            isEqual = false;
        } else {
            Author author = (Author) obj;
            if (pseudo != null) {
                isEqual = pseudo.equals(author.pseudo);
            } else if (author.pseudo != null) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null pseudo hashes to 0, which keeps hashCode consistent with equals treating two null
        // pseudos as equal.
        return (pseudo != null ? pseudo.hashCode() : 0);
    }

    /**
     * <p>
     * <p>
     *  Getters
     * <p>
     *
     */

    public String getPicture() {
        return picture;
    }

    public String getPseudo() {
        return pseudo;
    }

}
