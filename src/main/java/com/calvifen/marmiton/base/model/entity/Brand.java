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
 * Represents a brand
 */
@DatabaseTable
public class Brand implements Parcelable, Serializable {

	/**
	 * The unique serialVersionUID for this class
	 */
	private static final long serialVersionUID = 8776542363903940877L;

    /**
     * Defines the JSON keys for a brand
     */
    private static final String WS_KEY_BRAND_ID = "id";
    private static final String WS_KEY_BRAND_NAME = "name";
    private static final String WS_KEY_BRAND_URL = "brandUrl";
    private static final String WS_KEY_BRAND_LOGO_URL = "logoUrl";

	/**
	 * Defines the DB fields names
	 */
	public static final String DATABASE_FIELD_ID = "brand_id";
	/**
	 * The name, not the numeric id, is the primary key. The id is an ordinary column that stays -1
	 * unless it is set from JSON or from a parcel.
	 */
	public static final String DATABASE_FIELD_NAME_ID = "brand_name";

	/**
	 * The unique ID of this brand
	 */
	@DatabaseField(columnName = DATABASE_FIELD_ID)
    private int id = -1;

    /**
	 * The name of this brand
	 */
	@DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private String name;

    /**
     * The URL of this brand
     */
    @DatabaseField
    private String url;

    /**
     * The URL of this brand logo
     */
    @DatabaseField
    private String logo;

    /**
	 * Constructor needed by ormlite
	 */
	Brand() {}

	/**
	 * Constructor which creates a new instance and sets its fields by parsing the given Parcel
	 */
	private Brand(final Parcel in) {
        // Field order here must match writeToParcel: id, name, url, logo.
        this.id = in.readInt();
		this.name = in.readString();
		this.url = in.readString();
		this.logo = in.readString();
	}

	/**
	 * Creates a new instance and sets its initial values by parsing the given JSON object
	 * @param jsonObject
	 */
	public Brand(final JSONObject jsonObject) {
		// With a null object the id stays -1 and the strings stay null.
		if (jsonObject != null) {
            this.id = JsonHelper.getJSONInt(jsonObject, WS_KEY_BRAND_ID);
            this.name = JsonHelper.getJSONString(jsonObject, WS_KEY_BRAND_NAME);
			this.url = JsonHelper.getJSONString(jsonObject, WS_KEY_BRAND_URL);
			this.logo = JsonHelper.getJSONString(jsonObject, WS_KEY_BRAND_LOGO_URL);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(logo);
	}

	public static final Creator<Brand> CREATOR = new Creator<Brand>() {
		@Override
		public Brand createFromParcel(final Parcel in) {
			return new Brand(in);
		}

		@Override
		public Brand[] newArray(final int size) {
			return new Brand[size];
		}
	};

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Brand");
		sb.append("{name='").append(name).append("'");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		boolean isEqual = true;
		if (this == obj) {
			isEqual = true;
		} else if ((obj == null) || !(obj instanceof Brand)) {
			isEqual = false;
		} else {
			Brand brand = (Brand) obj;
			// A brand with a null or empty name equals no other instance, not even one with the
			// same empty name; only the same reference is equal to it. id, url and logo play no
			// part in equality.
			if (TextUtils.isEmpty(name) || !name.equals(brand.name)) {
				isEqual = false;
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Consistent with equals on name: a null name hashes to 0.
		return (name != null ? name.hashCode() : 0);
	}

    /**
     * <p>
     * <p>
     *  Getters
     * <p>
     *
     */

    public int getId() {
        return id;
    }

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo() {
		return logo;
	}

}
