/*
 * Holds share content (subject, text and stream) taken from the "android" sub-object of a
 * web-service JSON object. It is kept as an ORMLite row whose id the database generates, and is
 * passed through Parcels. An instance built from JSON has id 0 until it is inserted. Equality and
 * hash code use sharingId alone.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sharing infos
 * 
 */
@DatabaseTable
public class Sharing implements Parcelable, Serializable {

    private static final long serialVersionUID          = -6188750157122628463L;

    public static final String WS_KEY_SHARING_ANDROID   = "android";
    public static final String WS_KEY_SHARING_SUBJECT   = "subject";
    public static final String WS_KEY_SHARING_TEXT      = "text";
    public static final String WS_KEY_SHARING_STREAM    = "stream";

    public static final String DATABASE_FIELD_NAME_ID   = "sharing_id";

    /**
     * Assigned on insert. It is 0 for any instance built from JSON and not yet stored.
     */
    @DatabaseField(canBeNull = false, columnName = DATABASE_FIELD_NAME_ID, generatedId = true)
    private int                sharingId;

    @DatabaseField
    private String             subject;

    @DatabaseField
    private String             text;

    @DatabaseField
    private String             stream;

    /**
     * Reads only the nested "android" object. A null o, or a missing or JSON-null key, leaves all
     * three strings null. If "android" is not an object, getJSONObject throws before any field is
     * set, the exception is printed and the fields stay null.
     */
    public Sharing(JSONObject o) {
        if (o != null && o.has(WS_KEY_SHARING_ANDROID) && !o.isNull(WS_KEY_SHARING_ANDROID)) {
            try {
                JSONObject android = o.getJSONObject(WS_KEY_SHARING_ANDROID);
                this.subject = JsonHelper.getJSONString(android, WS_KEY_SHARING_SUBJECT);
                this.text = JsonHelper.getJSONString(android, WS_KEY_SHARING_TEXT);
                this.stream = JsonHelper.getJSONString(android, WS_KEY_SHARING_STREAM);
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * No-argument constructor ORMLite uses when loading rows.
     */
    Sharing() {

    }

    // Parcelable
    private Sharing(Parcel source) {
        // Same order as writeToParcel: id, subject, text, stream.
        this.sharingId = source.readInt();
        this.subject = source.readString();
        this.text = source.readString();
        this.stream = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sharingId);
        dest.writeString(this.subject);
        dest.writeString(this.text);
        dest.writeString(this.stream);
    }

    public static final Creator<Sharing> CREATOR = new Creator<Sharing>() {
        @Override
        public Sharing createFromParcel(Parcel source) {
            return new Sharing(source);
        }

        @Override
        public Sharing[] newArray(int size) {
            return new Sharing[size];
        }
    };

    /**
     * Only ids are compared. Two unsaved instances built from different JSON both have id 0 and so
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        // return true if the objects are identical
        // (contain the same memory address)
        if (o == this) { return true; }

        // return false if they are not of the same type
        if (o == null || o instanceof Sharing == false) { return false; }

        // now, we know they are of the same type, so we can cast
        Sharing other = (Sharing) o;

        // then, we test for equality on identical types of relevant fields
        return this.sharingId == other.sharingId;

    }

    @Override
    public int hashCode() {
        // The id is the hash, matching equals.
        int result = this.sharingId;
        return result;
    }

    public int getSharingId() {
        return this.sharingId;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getText() {
        return this.text;
    }

    public String getStream() {
        return this.stream;
    }

}
