package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A picture of a recipe, deal or classic: its name (which tells its size, e.g. "picture320x184") and URL.
 */
public class Picture extends AbstractObject implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;

	public Picture(JSONObject json) {
		name = getJSONStringData(json, "name");
		url = getJSONStringData(json, "url");
	}

	protected Picture(Parcel in) {
		name = in.readString();
		url = in.readString();
	}

	public static final Creator<Picture> CREATOR = new Creator<Picture>() {
		@Override
		public Picture createFromParcel(Parcel in) {
			return new Picture(in);
		}

		@Override
		public Picture[] newArray(int size) {
			return new Picture[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
	}

	public String getName() {
		return name != null ? name : "";
	}

	public String getUrl() {
		return url;
	}
}
