/*
 * Holds one numbered step of a recipe, built from service JSON, stored with ORMLite and passed
 * through Parcels. The JSON constructor normalizes the text so only its first character is upper
 * case. Steps sort by position and compare equal by stepId. Neither constructor sets the recipe
 * link, so setRecipe must be called before the row is saved, since that column is declared not
 * null.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Step of a "recipe"
 * 
 */
@DatabaseTable
public class Step implements Parcelable, Serializable, Comparable<Step> {

    private static final long serialVersionUID         = 3827816499906318643L;

    public static final String  WS_KEY_STEP_ID         = "id";
    public static final String  WS_KEY_STEP_POSITION   = "position";
    public static final String  WS_KEY_STEP_TEXT       = "text";
    public static final String  DATABASE_FIELD_NAME_ID = "step_id";
    public static final String  DATABASE_FOREIGN_FIELD_NAME = "recipe";

    /**
     * String key taken from the service "id" value.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = DATABASE_FIELD_NAME_ID)
    private String            stepId;

    @DatabaseField
    private String              text;

    @DatabaseField
    private int                 position;

    /**
     * Required foreign link stored as recipe_id. An insert with a null recipe breaks the not-null
     * rule.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignColumnName = "recipe_id")
    private Recipe recipe;

    /**
     * No-argument constructor ORMLite uses when loading rows.
     */
    Step() {

    }

    /**
     * A null object leaves id and text null and position 0.
     */
    public Step(JSONObject o) {
        if (o != null) {
            this.stepId = JsonHelper.getJSONString(o, WS_KEY_STEP_ID);
            this.position = JsonHelper.getJSONInt(o, WS_KEY_STEP_POSITION);
            this.text = JsonHelper.getJSONString(o, WS_KEY_STEP_TEXT);
            // The isEmpty check keeps substring(0, 1) from failing on an empty string. Example:
            // "MIX the FLOUR" becomes "Mix the flour", and a single letter "a" becomes "A".
            if (!TextUtils.isEmpty(this.text)) {
                this.text = this.text.substring(0, 1).toUpperCase() + this.text.substring(1)
                        .toLowerCase();
            }
        }
    }

    // Parcelable
    private Step(Parcel source) {
        // Reads id, text, then position, the order writeToParcel writes them.
        this.stepId = source.readString();
        this.text = source.readString();
        this.position = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stepId);
        dest.writeString(this.text);
        dest.writeInt(this.position);
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel source) {
            return new Step(source);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    @Override
    public String toString() {
        return "Step{" + "position=" + this.position + ", stepId='" + this.stepId + '\'' + ", text='"
               + this.text + '\'' + '}';
    }

    /**
     * Unlike Shelf, two steps whose ids are both null compare equal here. This stays consistent
     * with hashCode, which returns 0 for a null id.
     */
    @Override
    public boolean equals(Object o) {
        // return true if the objects are identical
        // (contain the same memory address)
        if (this == o) { return true; }

        // return false if they are not of the same type
        if (o == null || o instanceof Step == false) { return false; }

        // now, we know they are of the same type, so we can cast
        Step step = (Step) o;

        // test for equality of relevant fields
        if (this.stepId != null) {

            return this.stepId.equals(step.stepId);
        } else {

            return step.stepId == null;
        }
    }

    @Override
    public int hashCode() {
        return this.stepId != null ? this.stepId.hashCode() : 0;
    }

    /**
     * Sorts ascending by position using comparisons, not subtraction, so extreme values cannot
     * overflow. Example: position 2 against 5 gives -1, and equal positions give 0. A null
     * argument gives 0.
     */
    @Override
    public int compareTo(Step another) {
        int result = 0;
        if (another != null) {
            if (getPosition() < another.getPosition()) {
                result = -1;
            } else if (getPosition() != another.getPosition()) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Must be called before the step is saved, because the recipe column cannot be null.
     */
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public String getText() {
        return this.text;
    }

    public int getPosition() {
        return this.position;
    }

}
