package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Recipe category keyed by its GUID. users is neither parsed from JSON nor written to a parcel.
 */
@DatabaseTable
public class Category implements Parcelable, Serializable {

    /**
     * The unique serialVersionUID for this class
     */
    private static final long serialVersionUID = 6296321716072959882L;

    /**
     * Defines the JSON keys for a category
     */
    private static final String WS_KEY_RECIPE_CATEGORY_TOKEN = "token";
    private static final String WS_KEY_RECIPE_CATEGORY_LABEL = "label";
    private static final String WS_KEY_RECIPE_CATEGORY_GUID = "guid";

    /**
     * Defines the DB fields names
     */
    public static final String DATABASE_FIELD_NAME_ID = "category_id";

    /**
     * The users associated with this category
     */
    private Collection<User> users;

    /**
     * Holds the token of this category
     */
    @DatabaseField
    private String token;

    /**
     * Holds the label of this category
     */
    @DatabaseField
    private String label;

    /**
     * Holds the unique GUID of this category
     */
    @DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private String guid;

    /**
     * Specifies if this category is a system category
     */
    @DatabaseField
    private boolean system;

    /**
     * Constructor needed by ormlite
     */
    Category() {}

    /**
     * Creates a new instance and sets its initial values by parsing the given JSON object
     * @param jsonObject The JSON object containing the category
     */
    public Category(JSONObject jsonObject) {
        // A null object leaves guid, label and token null. system is never read from JSON; only
        // the two-argument constructor sets it.
        if (jsonObject != null) {
            this.guid = JsonHelper.getJSONString(jsonObject, WS_KEY_RECIPE_CATEGORY_GUID);
            this.label = JsonHelper.getJSONString(jsonObject, WS_KEY_RECIPE_CATEGORY_LABEL);
            this.token = JsonHelper.getJSONString(jsonObject, WS_KEY_RECIPE_CATEGORY_TOKEN);
        }
    }

    /**
     * Creates a new instance and sets its initial values by parsing the given JSON object
     * @param jsonObject The JSON object containing the category
     * @param system Whether this category is a system category
     */
    public Category(JSONObject jsonObject, boolean system) {
        // The one-argument constructor runs first, so the system flag set afterwards is not
        // overwritten.
        this(jsonObject);
        this.system = system;
    }

    /**
     * Constructor which creates a new instance and sets its fields by parsing the given Parcel
     */
	private Category(final Parcel in) {
		// Reads in writeToParcel's order: token, label, guid, then system as one byte, where any
		// non-zero value means true.
		token = in.readString();
		label = in.readString();
		guid = in.readString();
        this.system = in.readByte() != 0;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(token);
        dest.writeString(label);
        dest.writeString(guid);
        dest.writeByte((byte)(system ? 1 : 0));
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Category");
        sb.append("{label='").append(label).append("'");
        sb.append(", guid='").append(guid).append("'");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = true;
        if (this == obj) {
            isEqual = true;
        } else if ((obj == null) || !(obj instanceof Category)) {
            isEqual = false;
        } else {
            Category category = (Category) obj;
            // Only the GUID decides equality. A null or empty GUID makes the category unequal to
            // every other instance, including one with the same empty GUID; the same reference
            // still compares equal.
            if (TextUtils.isEmpty(guid) || !guid.equals(category.guid)) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null GUID hashes to 0.
        return (guid != null ? guid.hashCode() : 0);
    }

    /**
     * <p>
     * <p>
     *  Getters
     * <p>
     *
     */

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Collection<User> getUsers() {
        return users;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isSystem() {
        return system;
    }
}
