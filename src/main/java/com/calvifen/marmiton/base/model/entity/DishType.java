/*
 * Represents a dish category read from a web-service JSON object. OrmLite stores it in a table
 * keyed by its guid column, and it can be passed between Android components as a Parcelable. An
 * instance gets its token, label and guid from the JSON constructor or the parcel constructor,
 * while the no-argument constructor is left to OrmLite. Identity in equals and hashCode rests on
 * guid alone.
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

@DatabaseTable
public class DishType implements Parcelable, Serializable {

    private static final long serialVersionUID = 6296321716072959882L;

    private static final String WS_KEY_RECIPE_CATEGORY_TOKEN = "token";
    private static final String WS_KEY_RECIPE_CATEGORY_LABEL = "label";
    private static final String WS_KEY_RECIPE_CATEGORY_GUID = "guid";
    public static final String DATABASE_FIELD_NAME_ID = "dishtype_id";

    DishType() {
        // Needed for OrmLite
    }

    /**
     * A null object leaves all three fields null, so the instance will never be equal to another
     * DishType.
     */
    public DishType(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.guid = JsonHelper.getJSONString(jsonObject, WS_KEY_RECIPE_CATEGORY_GUID);
            this.label = JsonHelper.getJSONString(jsonObject, WS_KEY_RECIPE_CATEGORY_LABEL);
            this.token = JsonHelper.getJSONString(jsonObject, WS_KEY_RECIPE_CATEGORY_TOKEN);
        }
    }

    // TOKEN
    @DatabaseField
    private String token;

    // LABEL
    @DatabaseField
    private String label;

    // GUID
    @DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private String guid;

    /**
     * Reads token, label, guid in the same order writeToParcel writes them; changing either order
     * shifts values into the wrong fields.
     */
    private DishType(final Parcel in) {
        this.token = in.readString();
        this.label =  in.readString();
        this.guid =  in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.token);
        dest.writeString(this.label);
        dest.writeString(this.guid);
    }

    // Parcelable
    public static final Creator<DishType> CREATOR = new Creator<DishType>() {
        @Override
        public DishType createFromParcel(final Parcel in) {
            return new DishType(in);
        }

        @Override
        public DishType[] newArray(final int size) {
            return new DishType[size];
        }
    };

    @Override
    public String toString() {
        return "DishType{" +
                "label='" + label + '\'' +
                ", guid='" + guid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !(o instanceof DishType)) {
            return false;
        }

        DishType otherDishType = (DishType) o;
        // Equal only when this guid is non-empty and matches the other one, so two DishTypes with
        // null or empty guids are never equal to each other.
        return !TextUtils.isEmpty(this.guid) && this.guid.equals(otherDishType.guid);
    }

    @Override
    public int hashCode() {
        // A null guid hashes to 0; equal objects share a non-empty guid and so get the same hash.
        return guid != null ? guid.hashCode() : 0;
    }

    public String getLabel() {
        return label;
    }

    public String getGuid() {
        return guid;
    }
}
