package com.calvifen.marmiton.object;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A recipe category (dish type, cookbook category...) of the drawer app: the oldest core's RecipeCategory, named
 * by label and guid, that can also be read from the provider's rows and passed in intents.
 */
public class RecipeCategory extends com.calvifen.cookingApps.datas.RecipeCategory implements Parcelable {
	private static final long serialVersionUID = 1L;

	public RecipeCategory(String guid, String label, String token) {
		super(label, guid, token);
	}

	public RecipeCategory(JSONObject json) {
		super(json);
	}

	/** A row of the provider's recipe categories (columns label, guid, token). */
	public RecipeCategory(Cursor cursor) {
		super(string(cursor, "label"), string(cursor, "guid"), string(cursor, "token"));
	}

	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}

	protected RecipeCategory(Parcel in) {
		super(in.readString(), in.readString(), in.readString());
	}

	public static final Creator<RecipeCategory> CREATOR = new Creator<RecipeCategory>() {
		@Override
		public RecipeCategory createFromParcel(Parcel in) {
			return new RecipeCategory(in);
		}

		@Override
		public RecipeCategory[] newArray(int size) {
			return new RecipeCategory[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getLabel());
		dest.writeString(getGuid());
		dest.writeString(getToken());
	}

	public String getLabel() {
		return getName();
	}

	public String getGuid() {
		return getGUID();
	}
}
