package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's review of a recipe: author, rating (0 to 5) and text.
 */
public class Review extends AbstractObject implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String pseudo;
	private int rating;
	private String content;

	public Review(JSONObject json) {
		pseudo = getJSONStringData(json, "pseudo");
		rating = getJSONIntData(json, "rating");
		content = getJSONStringData(json, "content");
	}

	protected Review(Parcel in) {
		pseudo = in.readString();
		rating = in.readInt();
		content = in.readString();
	}

	public static final Creator<Review> CREATOR = new Creator<Review>() {
		@Override
		public Review createFromParcel(Parcel in) {
			return new Review(in);
		}

		@Override
		public Review[] newArray(int size) {
			return new Review[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pseudo);
		dest.writeInt(rating);
		dest.writeString(content);
	}

	public String getPseudo() {
		return pseudo;
	}

	public int getRating() {
		return rating;
	}

	public String getContent() {
		return content;
	}
}
