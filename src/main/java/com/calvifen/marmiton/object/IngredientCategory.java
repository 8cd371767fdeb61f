/*
 * Holds an ingredient category's guid and label, filled from a JSON object, from the current row
 * of a database cursor, or from a Parcel. The Parcel constructor reads the two strings in the
 * order writeToParcel writes them, and CREATOR hands that constructor to Android when the object
 * is rebuilt.
 */
package com.calvifen.marmiton.object;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONObject;

public class IngredientCategory extends AbstractObject implements Serializable, Parcelable {

    private static final long serialVersionUID = -7231770178723580457L;

    private String guid;
    private String label;

    /**
     * A null object leaves both fields null; what a missing key yields depends on the inherited
     * getJSONStringData.
     */
    public IngredientCategory(JSONObject jsonObject) {
        if (jsonObject != null) {
            guid = getJSONStringData(jsonObject, "guid");
            label = getJSONStringData(jsonObject, "label");
        }
    }

    /**
     * The cursor must already be positioned on a row, and that row must have both "guid" and
     * "label" columns, since getColumnIndex returns -1 for a missing column.
     */
    public IngredientCategory(Cursor cursor) {
        if (cursor != null) {
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            label = cursor.getString(cursor.getColumnIndex("label"));
        }
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /*
     Parcelable
      */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(guid);
        out.writeString(label);
    }

    /**
     * Reads guid then label, the same order writeToParcel writes them.
     */
    private IngredientCategory(Parcel in) {
        guid = in.readString();
        label = in.readString();
    }

    public static final Parcelable.Creator<IngredientCategory> CREATOR
            = new Parcelable.Creator<IngredientCategory>() {
        public IngredientCategory createFromParcel(Parcel in) {
            return new IngredientCategory(in);
        }

        public IngredientCategory[] newArray(int size) {
            return new IngredientCategory[size];
        }
    };
}
