/*
 * Holds one video record, which can be built three ways: from a web-service JSON object, from an
 * ORMLite table row, or from an Android Parcel; it is also Serializable. The JSON constructor
 * fills the ids, counts, texts and media URLs but never sets flag or favorite. The parcel
 * constructor and writeToParcel must list the fields in the same order, and the user reference is
 * not carried by either. Two videos count as equal when they share a non-zero id or a non-empty
 * guid.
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
public class Video implements Parcelable, Serializable {

	/**
	 * Changing this value stops earlier serialized Video objects from being read back.
	 */
	private static final long serialVersionUID = -7612478633641538874L;

	/**
	 * Declaration of Json keys and database columns
	 */
	public static final String WS_KEY_VIDEO_ID = "videoId";
	public static final String WS_KEY_RECIPE_ID = "recipeId";
	public static final String WS_KEY_VIDEO_GUID = "guid";
	public static final String WS_KEY_VIDEO_DIFFICULTY = "difficulty";
	public static final String WS_KEY_VIDEO_TEXT = "text";
	public static final String WS_KEY_VIDEO_TITLE = "title";
	public static final String WS_KEY_VIDEO_THUMBNAIL = "thumbnail";
	public static final String WS_KEY_VIDEO_PAGE_URL = "pagedURL";
	public static final String WS_KEY_VIDEO_HLS_URL = "hlsURL";
	public static final String WS_KEY_VIDEO_SD_URL = "sdURL";
	public static final String WS_KEY_VIDEO_HD_URL = "hdURL";
	public static final String WS_KEY_VIDEO_SD_POSTER_URL = "sdPosterURL";
	public static final String WS_KEY_VIDEO_HD_POSTER_URL = "hdPosterURL";
	public static final String WS_KEY_VIDEO_VIEW_COUNT = "viewCount";
	public static final String WS_KEY_VIDEO_SHARE_COUNT = "shareCount";
	public static final String WS_KEY_VIDEO_DURATION = "duration";
	public static final String DATABASE_FOREIGN_USER_FIELD_NAME = "user";
	public static final String DATABASE_FIELD_NAME_USER = "user";
	/**
	 * Primary-key column; the id is set from JSON or a parcel and never generated by the database.
	 */
	public static final String DATABASE_FIELD_NAME_ID = "video_id";
	public static final String DATABASE_FIELD_NAME_RECIPE_ID = "recipe_id";
	// Identifier
	@DatabaseField(canBeNull = false, id = true, columnName = DATABASE_FIELD_NAME_ID)
	private int videoId;

	/**
	 * Stores the linked User's user_pseudo value in the "user" column rather than the whole user
	 * row.
	 */
	@DatabaseField(foreign = true, foreignColumnName = "user_pseudo", columnName = DATABASE_FIELD_NAME_USER)
	private User user;

	@DatabaseField(columnName = DATABASE_FIELD_NAME_RECIPE_ID)
	private int recipeId;
	@DatabaseField
	private int duration;
	@DatabaseField
	private int shareCount;
	@DatabaseField
	private int viewCount;
	/**
	 * Bit set: addFlag ORs bits in, so with flag 1, addFlag(4) gives 5 and a second addFlag(4)
	 * leaves 5; setFlag replaces every bit.
	 */
	@DatabaseField
	private int flag;
	@DatabaseField
	private String text;
	@DatabaseField
	private String sdURL;
	@DatabaseField
	private String sdPosterURL;
	@DatabaseField
	private String hdURL;
	@DatabaseField
	private String hdPosterURL;
	@DatabaseField
	private String thumbnail;
	@DatabaseField
	private String title;
	@DatabaseField
	private String guid;
	@DatabaseField
	private String difficulty;
	@DatabaseField
	private String hlsURL;
	@DatabaseField
	private String pagedURL;
	/**
	 * Local-only state; the JSON constructor leaves it false and only setFavorite or a parcel
	 * changes it.
	 */
	@DatabaseField
	private boolean favorite = false;

	/**
	 * ORMLite needs a no-argument constructor to create instances when it reads rows.
	 */
	Video() {

	}

	/**
	 * Reads six ints, eleven strings and one byte in exactly the order writeToParcel writes them;
	 * adding, removing or reordering a field on one side only misaligns every later field. user
	 * stays null.
	 */
	private Video(Parcel parcel) {
		videoId = parcel.readInt();
		recipeId = parcel.readInt();
		duration = parcel.readInt();
		shareCount = parcel.readInt();
		viewCount = parcel.readInt();
		flag = parcel.readInt();
		text = parcel.readString();
		sdURL = parcel.readString();
		sdPosterURL = parcel.readString();
		hdURL = parcel.readString();
		hdPosterURL = parcel.readString();
		thumbnail = parcel.readString();
		title = parcel.readString();
		guid = parcel.readString();
		difficulty = parcel.readString();
		hlsURL = parcel.readString();
		pagedURL = parcel.readString();
		// Any non-zero byte reads back as true; writeToParcel only writes 1 or 0.
		favorite = parcel.readByte() != 0;

	}

	public Video(JSONObject videoJson) {

		// A null object yields a video with zero ids and counts and null strings, which equals no
		// other video but itself.
		if (videoJson != null) {
			videoId = JsonHelper.getJSONInt(videoJson, WS_KEY_VIDEO_ID);
			recipeId = JsonHelper.getJSONInt(videoJson, WS_KEY_RECIPE_ID);
			viewCount = JsonHelper.getJSONInt(videoJson, WS_KEY_VIDEO_VIEW_COUNT);
			shareCount = JsonHelper.getJSONInt(videoJson, WS_KEY_VIDEO_SHARE_COUNT);
			guid = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_GUID);
			difficulty = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_DIFFICULTY);
			duration = JsonHelper.getJSONInt(videoJson, WS_KEY_VIDEO_DURATION);
			text = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_TEXT);
			title = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_TITLE);
			hdPosterURL = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_HD_POSTER_URL);
			thumbnail = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_THUMBNAIL);
			hdURL = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_HD_URL);
			sdPosterURL = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_SD_POSTER_URL);
			sdURL = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_SD_URL);
			hlsURL = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_HLS_URL);
			pagedURL = JsonHelper.getJSONString(videoJson, WS_KEY_VIDEO_PAGE_URL);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(videoId);
		dest.writeInt(recipeId);
		dest.writeInt(duration);
		dest.writeInt(shareCount);
		dest.writeInt(viewCount);
		dest.writeInt(flag);
		dest.writeString(text);
		dest.writeString(sdURL);
		dest.writeString(sdPosterURL);
		dest.writeString(hdURL);
		dest.writeString(hdPosterURL);
		dest.writeString(thumbnail);
		dest.writeString(title);
		dest.writeString(guid);
		dest.writeString(difficulty);
		dest.writeString(hlsURL);
		dest.writeString(pagedURL);
		dest.writeByte((byte) (favorite ? 1 : 0));

	}

	@Override
	public String toString() {
		return "Video{" + "videoId=" + videoId + ", text='" + text + '\'' + ", title='"
				+ title + '\'' + ", guid='" + guid + '\'' + '}';
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o == this) {
			result = true;
		} else if (o != null) {
			if (o instanceof Video) {
				Video video = (Video) o;

				// Matches on a shared non-zero id or on this video's non-empty guid. For example,
				// ids 5 and 5 match whatever the guids; ids 0 and 7 with guid "g" on both match
				// through the guid; two videos with id 0 and empty guids match only when they are
				// the same object.
				if ((videoId != 0 && videoId == video.videoId) || (!TextUtils.isEmpty(guid) && guid.equals(video.guid))) {
					result = true;
				}

			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// equals matches on the id alone or on the guid alone, so neither may feed the hash
		int result = 0;
		return result;
	}

	public String getHdURL() {
		return hdURL;
	}

	/**
	 * Android finds this static field by name to rebuild videos from a Parcel; newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		@Override
		public Video createFromParcel(Parcel parcel) {
			return new Video(parcel);
		}

		@Override
		public Video[] newArray(int i) {
			return new Video[i];
		}
	};

	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getShareCount() {
		return shareCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getRecipeId() {
		return recipeId;
	}

	public String getHlsURL() {
		return hlsURL;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Keeps existing bits and sets the given ones.
	 */
	public void addFlag(int flagAdd) {
		flag |= flagAdd;
	}

	public int getVideoId() {
		return videoId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getPagedURL() {
		return pagedURL;
	}

	public void setPagedURL(String pagedURL) {
		this.pagedURL = pagedURL;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setRecipeId(int recipeId) {
		this.recipeId = recipeId;
	}

	public String getHdPosterURL() {
		return hdPosterURL;
	}

	public void setHdPosterURL(String hdPosterURL) {
		this.hdPosterURL = hdPosterURL;
	}

	public String getSdURL() {
		return sdURL;
	}
}
