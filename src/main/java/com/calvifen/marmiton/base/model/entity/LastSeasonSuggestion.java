package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * Class contained all info about seasonal recipe.
 *
 */
@DatabaseTable
public class LastSeasonSuggestion implements Parcelable, Serializable {

    /** Serial version used by Java Serializable  */
    private static final long serialVersionUID = 6662817127946400351L;


    /** Field name for ORMlite database to represent the object global unique ID   */
    public static final String DATABASE_FIELD_NAME_ID = "last_season_suggestion_id";
    /**  Name for ORMLite database to represent foreign link to Recipe   */
    public static final String DATABASE_FIELD_NAME_RECIPE = "brand";

    /*   Object info  */

    /**  Last season Suggestion Global unique ID  */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, canBeNull = false, id = true, useGetSet = true)
    private int lastSeasonSuggestionId;

    /** date of the update */
    @DatabaseField
    private Date updateDate;

    /** Recipe info */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_RECIPE, foreign = true, foreignColumnName = "recipe_id")
    private Recipe recipe;

    /* ********************* CONSTRUCTORS ********************* */
    /* ******************************************************** */

    /**
     * No-arg constructor for ORMLite database library
     */
    LastSeasonSuggestion() {
    }

    /**
     * Constructor use with Json from marmiton web service
     *
     * @param recipe json Info received from the web service
     * @param updateDate date of the update request
     */
    public LastSeasonSuggestion(JSONObject recipe, Date updateDate) {
        // With null JSON, recipe and updateDate both stay null.
        if(recipe != null){
            this.recipe = new Recipe(recipe);

            // A missing update date defaults to the time of construction.
            if(updateDate != null){
                this.updateDate = updateDate;

            }else {
                this.updateDate = new Date();
            }
        }
    }

    /**
     * Constructor use with Java recipe object from constructor
     *
     * @param recipe object info to store
     * @param updateDate date of the update request
     */
    public LastSeasonSuggestion(Recipe recipe, Date updateDate) {
        this.recipe = recipe;

        // A missing update date defaults to the time of construction.
        if(updateDate != null){
            this.updateDate = updateDate;

        }else {
            this.updateDate = new Date();
        }
    }

    /**
     * private Constructor to instantiate LastSeasonSuggestion from Parcel.
     * @param in to retrieve Object information from
     */
    private LastSeasonSuggestion(Parcel in) {

        // retrieve classVariables from Parcel
        this.lastSeasonSuggestionId = in.readInt();
        // Reads the id, then the date as epoch milliseconds, then the recipe, in the same order
        // writeToParcel writes them.
        this.updateDate = new Date(in.readLong());
        this.recipe = (Recipe) in.readValue(Recipe.class.getClassLoader());
    }

    public static final Creator<LastSeasonSuggestion> CREATOR = new Creator<LastSeasonSuggestion>() {
        public LastSeasonSuggestion createFromParcel(Parcel in) {
            return new LastSeasonSuggestion(in);
        }

        public LastSeasonSuggestion[] newArray(int size) {
            return new LastSeasonSuggestion[size];
        }
    };

    /* *************** Java methods *************** */
    /* ******************************************** */

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(lastSeasonSuggestionId);
        // updateDate must not be null here, since getTime is called on it directly.
        parcel.writeLong(updateDate.getTime());
        parcel.writeValue(recipe);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "LastSeasonSuggestion{" +
                "lastSeasonSuggestionId=" + lastSeasonSuggestionId +
                '}';
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (other == this) {
            result = true;
        } else if ((other != null) && (other instanceof LastSeasonSuggestion)) {
            LastSeasonSuggestion lastSeasonSuggestionCompared = (LastSeasonSuggestion) other;

            // Compares getLastSeasonSuggestionId(), not the stored field. The constructors never
            // set that field; only the setter or a parcel does.
            result = (getLastSeasonSuggestionId() == lastSeasonSuggestionCompared.getLastSeasonSuggestionId());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return getLastSeasonSuggestionId();
    }


    /* *************** Getters/Setters *************** */
    /* *********************************************** */



    /**
     * The identifier is taken from the linked recipe.
     */
    public int getLastSeasonSuggestionId() {
        // With useGetSet, ORMLite reads the id through this getter. The stored key is therefore
        // the linked recipe's id, or 0 when there is no recipe.
        return recipe != null ? recipe.getRecipeId() : 0;
    }

    /**
     * Set unique identifier
     * @param lastSeasonSuggestionId create before from received data.
     */
    public void setLastSeasonSuggestionId(int lastSeasonSuggestionId) {
        // ORMLite calls this when loading a row, because the id column uses useGetSet.
        this.lastSeasonSuggestionId = lastSeasonSuggestionId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
