/*
 * A classic recipe entry built from JSON together with an ad Smart object, and passable as a
 * Parcel or serialized. Only id, title, description and pictures go through a parcel. smart is not
 * written, so an instance rebuilt from a parcel returns null from getSmart.
 */
package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;
import com.calvifen.common.object.Smart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreatClassic extends AbstractObject implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the private Parcel constructor: id, title, description, then
        // pictures.
        out.writeInt(id);
        out.writeString(title);
        out.writeString(description);
        out.writeList(pictures);
    }

    public static final Creator<GreatClassic> CREATOR = new Creator<GreatClassic>() {
        public GreatClassic createFromParcel(Parcel in) {
            return new GreatClassic(in);
        }

        public GreatClassic[] newArray(int size) {
            return new GreatClassic[size];
        }
    };

    private static final long serialVersionUID = 1349677418093429397L;
    private int id;
    private String title;
    private String description;
    /**
     * Null when the JSON has no "pictures" key, but an empty list when that key holds an empty
     * array.
     */
    private ArrayList<Picture> pictures;
    private Smart smart;

    public GreatClassic(JSONObject json, Smart smart) {
        // smart is kept as passed, even when json is null.
        this.smart = smart;

        if (json != null) {
            id = getJSONIntData(json, "id");
            title = getJSONStringData(json, "title");
            description = getJSONStringData(json, "description");

            if (json.has("pictures")) {
                // A non-array value or a non-object entry throws and is logged. It leaves the list
                // as built so far, or null if the array itself could not be read.
                try {
                    JSONArray jsonPictures = json.getJSONArray("pictures");
                    int lenght = jsonPictures.length();

                    pictures = new ArrayList<>();
                    for (int i = 0; i < lenght; i++) {
                        JSONObject jsonPicture = jsonPictures.getJSONObject(i);
                        pictures.add(new Picture(jsonPicture));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches by substring, so a query "640" finds a picture named "640x368". The first match in
     * list order wins; null is returned when pictures is null or nothing matches.
     */
    public String getPictureUrl(String querySize) {
        String url = null;

        if (pictures != null) {
            for (Picture picture : pictures) {
                if (picture.getName().contains(querySize)) {
                    url = picture.getUrl();
                    break;
                }
            }
        }

        return url;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the pictures
     */
    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    /**
     * @param pictures the pictures to set
     */
    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    private GreatClassic(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        // The elements come back as Pictures because writeToParcel wrote a list of Pictures.
        pictures = in.readArrayList(Picture.class.getClassLoader());
    }

    public Smart getSmart() {
        return smart;
    }

}
