/*
 * Holds the metadata of one video, built from a JSON object or rebuilt from a Parcel so it can be
 * passed between Android components. The JSON constructor reads each field by key through helpers
 * inherited from the base class. The parcel constructor reads back exactly what writeToParcel
 * writes, in the same order, and CREATOR is how the framework reaches it. The publication date is
 * a Calendar that can be null, so it travels in the parcel behind a presence flag.
 */
package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class Video extends AbstractObject implements Parcelable, Serializable {

    /**
     * Instances serialized through Java serialization can only be read back while this value stays
     * the same.
     */
    private static final long serialVersionUID = -7612478633641538874L;
    private int videoId;
    private int duration;
    private String text;
    private String sdURL;
    private String sdPosterURL;
    private String hdURL;
    private String hdPosterURL;
    private String category;
    private String thumbnail;
    private String title;
    private String pagedURL;
    private String guid;
    private String difficulty;
    private String hlsURL;
    /**
     * Stays null when the constructor gets a null JSON object; writeToParcel and the parcel
     * constructor handle null with a flag byte.
     */
    private Calendar published;

    /**
     * A null argument leaves every int at 0 and every reference null, published included. What a
     * missing key yields depends on the inherited getJSONStringData and getJSONIntData helpers.
     */
    public Video(JSONObject video) {
        if (video != null) {
            difficulty = getJSONStringData(video, "difficulty");
            duration = getJSONIntData(video, "duration");
            guid = getJSONStringData(video, "guid");
            videoId = getJSONIntData(video, "videoId");
            pagedURL = getJSONStringData(video, "pagedURL");
            text = getJSONStringData(video, "text");
            title = getJSONStringData(video, "title");
            thumbnail = getJSONStringData(video, "thumbnail");
            category = getJSONStringData(video, "category");
            hdPosterURL = getJSONStringData(video, "hdPosterURL");
            hdURL = getJSONStringData(video, "hdURL");
            // The date arrives as a string and is turned into a Calendar by the inherited
            // formatDate.
            published = formatDate(getJSONStringData(video, "published"));
            sdPosterURL = getJSONStringData(video, "sdPosterURL");
            sdURL = getJSONStringData(video, "sdURL");
            hlsURL = getJSONStringData(video, "hlsURL");
        }
    }

    @Override
    public int describeContents() {
        // No field here holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(videoId);
        out.writeInt(duration);
        out.writeString(text);
        out.writeString(sdURL);
        out.writeString(sdPosterURL);
        out.writeString(hdURL);
        out.writeString(hdPosterURL);
        out.writeString(category);
        out.writeString(thumbnail);
        out.writeString(title);
        out.writeString(pagedURL);
        out.writeString(guid);
        out.writeString(difficulty);
        out.writeString(hlsURL);
        // A presence flag is written, then only the instant in epoch milliseconds. The Calendar's
        // time zone and locale are not.
        out.writeByte((byte) (published != null ? 1 : 0));
        if (published != null) {
            out.writeLong(published.getTime().getTime());
        }
    }

    /**
     * Android looks up a static field with this exact name to rebuild instances, so it must not be
     * renamed.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Calendar.getInstance uses the device's default time zone and locale. The rebuilt date
     * therefore shows the same instant, but possibly in a different zone from the sender's.
     */
    private Video(Parcel in) {
        videoId = in.readInt();
        duration = in.readInt();
        text = in.readString();
        sdURL = in.readString();
        sdPosterURL = in.readString();
        hdURL = in.readString();
        hdPosterURL = in.readString();
        category = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        pagedURL = in.readString();
        guid = in.readString();
        difficulty = in.readString();
        hlsURL = in.readString();
        // A flag byte of 0 means the sender had no date, and published stays null.
        if (in.readByte() != 0) {
            published = Calendar.getInstance();
            published.setTimeInMillis(in.readLong());
        }
    }

    public String getSdURL() {
        return sdURL;
    }

    public void setSdURL(String sdURL) {
        this.sdURL = sdURL;
    }

    public String getSdPosterURL() {
        return sdPosterURL;
    }

    public void setSdPosterURL(String sdPosterURL) {
        this.sdPosterURL = sdPosterURL;
    }

    public Calendar getPublished() {
        return published;
    }

    public void setPublished(Calendar published) {
        this.published = published;
    }

    public String getHdURL() {
        return hdURL;
    }

    public void setHdURL(String hdURL) {
        this.hdURL = hdURL;
    }

    public String getHdPosterURL() {
        return hdPosterURL;
    }

    public void setHdPosterURL(String hdPosterURL) {
        this.hdPosterURL = hdPosterURL;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPagedURL() {
        return pagedURL;
    }

    public void setPagedURL(String pagedURL) {
        this.pagedURL = pagedURL;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Only the JSON and parcel constructors assign hlsURL, since the class has no setter for it.
     */
    public String getHlsURL() {
        return hlsURL;
    }
}
