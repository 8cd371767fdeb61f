/*
 * An ingredient line with a title, quantity, guid, selected flag and optional category. It is
 * built from a plain title, a JSON object or a database cursor row, and can be passed through a
 * Parcel.
 */
package com.calvifen.marmiton.object;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONObject;

public class Ingredient extends AbstractObject implements Serializable, Parcelable {
    private static final long serialVersionUID = 166256233866128984L;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        // The field order must match the Parcel constructor.
        out.writeByte((byte) (selected ? 1 : 0));
        out.writeString(guid);
        out.writeString(title);
        out.writeString(quantity);
        out.writeParcelable(category, flags);
    }

    public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    /**
     * Set only through setCategory; neither the JSON nor the cursor constructor fills it.
     */
    private IngredientCategory category;

    private boolean selected = false;
    private String guid;
    private String title;
    private String quantity;

    /**
     * Leaves guid, quantity and category null and selected false.
     */
    public Ingredient(String pTitle) {
        if (pTitle != null) {
            this.title = pTitle;
        }
    }

    public Ingredient(JSONObject json) {
        if (json != null) {
            guid = getJSONStringData(json, "guid");
            title = getJSONStringData(json, "title");
            quantity = getJSONStringData(json, "quantity");
        }
    }

    /**
     * The row must contain the guid, title, quantity and selected columns, since getColumnIndex
     * gives -1 for a missing one. selected is stored as an integer, and any value above 0 means
     * true.
     */
    public Ingredient(Cursor cursor) {
        if (cursor != null) {
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            quantity = cursor.getString(cursor.getColumnIndex("quantity"));
            selected = cursor.getInt(cursor.getColumnIndex("selected")) > 0;
        }
    }

    public void setCategory(IngredientCategory category) {
        this.category = category;
    }

    public IngredientCategory getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @return the quantity
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * Reads in the same order writeToParcel writes: selected byte, guid, title, quantity,
     * category.
     */
    private Ingredient(Parcel in) {
        selected = in.readByte() != 0;
        guid = in.readString();
        title = in.readString();
        quantity = in.readString();
        category = in.readParcelable(IngredientCategory.class.getClassLoader());
    }
}
