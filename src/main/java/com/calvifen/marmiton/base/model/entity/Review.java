/*
 * Holds one review of a recipe: a rating, text, author display name and publication date. It is
 * built from a web-service JSON object, stored as an ORMLite row and passed between Android
 * components as a Parcel. The JSON constructor reads the flat keys through JsonHelper and takes
 * the author name from the nested author object. The Parcel constructor must read fields in the
 * same order writeToParcel writes them. The recipe link travels through neither path and is
 * attached with setRecipe. Equality and hash code depend on reviewId alone.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review data
 * 
 */
@DatabaseTable
public class Review implements Parcelable, Serializable {

    private static final long serialVersionUID = -6002139439627272273L;

    public static final String WS_KEY_REVIEW_ID     = "reviewId";
    public static final String WS_KEY_REVIEW_RATING     = "rating";
    public static final String WS_KEY_REVIEW_TEXT          = "text";
    public static final String WS_KEY_REVIEW_AUTHOR     = "author";
    private static final String WS_KEY_AUTHOR_PSEUDO = "pseudo";
    public static final String WS_KEY_REVIEW_PUBLISHED     = "published";

    public static final String DATABASE_FIELD_NAME_ID     = "review_id";
    public static final String DATABASE_FIELD_NAME_AUTHOR = "author";

    public static final String DATABASE_FOREIGN_AUTHOR_FIELD_NAME = "author";
    public static final String DATABASE_FOREIGN_RECIPE_FIELD_NAME = "recipe";

    /**
     * The key comes from the service rather than being generated, so two reviews carrying the same
     * reviewId map to the same row.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = DATABASE_FIELD_NAME_ID)
    private int    reviewId;

    @DatabaseField
    private int rating;

    @DatabaseField
    private String text;

    @DatabaseField
    private String authorName;

    @DatabaseField
    private Date published;

    /**
     * Stored as the recipe's recipe_id column. It stays null unless setRecipe is called, because
     * neither the JSON nor the Parcel constructor fills it.
     */
    @DatabaseField(foreign = true, foreignColumnName = "recipe_id")
    private Recipe recipe;

    /**
     * No-argument constructor that ORMLite needs to create instances when it loads rows.
     */
    Review() {

    }

    /**
     * A null object leaves every field at its default: 0 for the ints and null for the rest.
     */
    public Review(JSONObject o) {
        if (o != null) {
            this.reviewId = JsonHelper.getJSONInt(o, WS_KEY_REVIEW_ID);
            this.rating = JsonHelper.getJSONInt(o, WS_KEY_REVIEW_RATING);
            this.text = JsonHelper.getJSONString(o, WS_KEY_REVIEW_TEXT);
            this.published = JsonHelper.getJSONDate(o, WS_KEY_REVIEW_PUBLISHED);

            try {
                // Checks both that the key exists and that it is not JSON null, because
                // getJSONObject throws for a null value. If author is present but is not an
                // object, the JSONException is printed and authorName stays null, while the fields
                // read above keep their values.
                if (o.has(WS_KEY_REVIEW_AUTHOR) && !o.isNull(WS_KEY_REVIEW_AUTHOR)) {
                    JSONObject author = o.getJSONObject(WS_KEY_REVIEW_AUTHOR);
                    this.authorName = JsonHelper.getJSONString(author, WS_KEY_AUTHOR_PSEUDO);
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * The order here must mirror writeToParcel: id, text, author, date, rating. Swapping two reads
     * of the same type would silently put values in the wrong fields. The Date crosses as a
     * Serializable.
     */
    private Review(Parcel in) {
        this.reviewId = in.readInt();
        this.text = in.readString();
        this.authorName = in.readString();
        this.published = (Date) in.readSerializable();
        this.rating = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.reviewId);
        dest.writeString(this.text);
        dest.writeString(this.authorName);
        dest.writeSerializable(this.published);
        dest.writeInt(this.rating);
    }

    /**
     * Android uses this to rebuild reviews, and arrays of them, from a Parcel.
     */
    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel source) {
            return new Review(source);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    @Override
    public String toString() {
        return "Review{" + "reviewId=" + this.reviewId + ", rating=" + this.rating
               + ", text='" + this.text + '\'' + ", author='" + this.authorName
               + '\'' + '}';
    }

    /**
     * Two reviews with different text or ratings but the same reviewId compare equal, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        //return true if the objects are identical
        //(contain the same memory address)
        if (this==o) {
            return true;
        }

        //return false if they are not of the same type
        if (null==o || o instanceof Review == false) {
            return false;
        }

        //now, we know they are of the same type, so we can cast
        Review that = (Review) o;

        //test for equality of relevant fields
        return this.reviewId == that.reviewId;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so reviews with equal ids always hash alike.
        int result = this.reviewId;
        return result;
    }

    public Recipe getRecipe() {
        return this.recipe;
    }

    public int getRating() {
        return this.rating;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getText() {
        return this.text;
    }

    public Date getPublished() {
        return this.published;
    }

}
