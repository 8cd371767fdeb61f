/*
 * Models a search filter parsed from a web-service JSON object, together with its FilterValue
 * choices. OrmLite persists it with filterId as primary key and holds the values in a foreign
 * collection. The JSON constructor normalizes the type code through getFilterTypeFromInt and
 * builds one FilterValue per element of the values array. The parcel constructor and writeToParcel
 * must stay in step field by field. Equality and hashing depend only on filterId.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Filter implements Parcelable, Serializable {

    private static final long serialVersionUID = -5864000172098860607L;

    /**
     * Integer codes for the type field; the same numbers are read from JSON and written to the
     * parcel.
     */
    public static final int MATRIX = 0;
    public static final int CHIPS = 1;
    public static final int RANGE = 2;
    public static final int SCALE = 3;
    public static final int LIST = 4;
    public static final int RATING = 5;
    public static final int COLORS = 6;
    public static final String DATABASE_FIELD_NAME_ID = "filter_id";

    public static final String WS_KEY_FILTER_ID = "id";
    public static final String WS_KEY_FILTER_VALUES = "values";
    public static final String WS_KEY_FILTER_TYPE = "type";
    public static final String WS_KEY_FILTER_POLARITY = "polarity";
    public static final String WS_KEY_FILTER_ORDER = "order";
    public static final String WS_KEY_FILTER_UPDATE_DATE = "updateDate";
    public static final String WS_KEY_FILTER_HIDDEN = "hidden";
    public static final String WS_KEY_FILTER_TITLE = "title";
    public static final String WS_KEY_FILTER_ALLOW_MULTI_SELECTION = "allowMultiSelection";
    public static final String WS_KEY_FILTER_QUERY_KEY = "queryKey";

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        public Filter createFromParcel(final Parcel source) {
            return new Filter(source);
        }

        public Filter[] newArray(final int size) {
            return new Filter[size];
        }
    };

    Filter() {
        // Needed for OrmLite
    }

    /**
     * A null object leaves every field at its default, with filterId 0, which equals will not
     * match against another instance.
     */
    public Filter(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.filterId = JsonHelper.getJSONInt(jsonObject, WS_KEY_FILTER_ID);
            this.order = JsonHelper.getJSONInt(jsonObject, WS_KEY_FILTER_ORDER);
            this.title = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_TITLE);
            this.type = getFilterTypeFromInt(JsonHelper.getJSONInt(jsonObject, WS_KEY_FILTER_TYPE));
            // allowMultiSelection is read only when the key exists and is not JSON null; otherwise
            // it is set to false.
            if (jsonObject.has(WS_KEY_FILTER_ALLOW_MULTI_SELECTION)
                    && !jsonObject.isNull(WS_KEY_FILTER_ALLOW_MULTI_SELECTION))
                this.allowMultiSelection = JsonHelper.getJSONBoolean(jsonObject, WS_KEY_FILTER_ALLOW_MULTI_SELECTION, false);
            else
                this.allowMultiSelection = false;
            // visible is the negation of the hidden flag, which is read with true passed as the
            // default argument.
            this.visible = !JsonHelper.getJSONBoolean(jsonObject, WS_KEY_FILTER_HIDDEN, true);
            this.polarity = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_POLARITY);
            this.queryKey = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_QUERY_KEY);
            this.updateDate = JsonHelper.getJSONDate(jsonObject, WS_KEY_FILTER_UPDATE_DATE);

            // values stays null when the key is missing or null, and also when the value is not an
            // array and getJSONArray throws. The list is assigned before the loop, so a
            // JSONException part way keeps the entries parsed so far: a bad third element leaves
            // two values.
            if (jsonObject.has(WS_KEY_FILTER_VALUES) && !jsonObject.isNull(WS_KEY_FILTER_VALUES)) {
                try {
                    final JSONArray filtersJSONArray = jsonObject.getJSONArray(WS_KEY_FILTER_VALUES);
                    final int nbFilters = filtersJSONArray.length();
                    this.values = new ArrayList<FilterValue>();
                    for (int i = 0; i < nbFilters; i++) {
                        final JSONObject filterJSONObject = filtersJSONArray.getJSONObject(i);
                        this.values.add(new FilterValue(filterJSONObject));
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                this.values = null;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the type int goes through
     * getFilterTypeFromInt again.
     */
    private Filter(final Parcel parcel) {
        this.filterId = parcel.readInt();
        this.order = parcel.readInt();
        this.title = parcel.readString();
        this.type = getFilterTypeFromInt(parcel.readInt());
        this.allowMultiSelection = (parcel.readByte() != 0);
        this.visible = (parcel.readByte() != 0);
        this.polarity = parcel.readString();
        this.queryKey = parcel.readString();
        // Rebuilds the date from the millisecond timestamp that writeToParcel wrote.
        this.updateDate = new Date(parcel.readLong());
        // A leading byte of 0 means no list was written, leaving values null as it was on the
        // writing side.
        if (parcel.readByte() != 0) {
            this.values = parcel.readArrayList(FilterValue.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.filterId);
        dest.writeInt(this.order);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeByte((byte) (this.allowMultiSelection ? 1 : 0));
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeString(this.polarity);
        dest.writeString(this.queryKey);
        dest.writeLong(this.updateDate.getTime());
        // The flag byte lets the reader tell a null collection from an empty one. The collection
        // is copied into an ArrayList because writeList takes a List while values is only a
        // Collection.
        dest.writeByte((byte) (values == null ? 0 : 1));
        if (values != null)
            dest.writeList(new ArrayList<FilterValue>(values));
    }

    @Override
    public String toString() {
        return "Filter{" +
                "filterId=" + filterId +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !(o instanceof Filter)) {
            return false;
        }

        Filter otherFilter = (Filter) o;
        // An id of 0 never matches another instance, so filters built without an id are equal only
        // to themselves.
        if (this.filterId != 0 && this.filterId == otherFilter.filterId)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Uses filterId directly, which fits equals because equal filters share the id.
        return filterId;
    }

    /**
     * Passes 0 through 6 unchanged and maps any other code to MATRIX. For example, 9 or -1 gives
     * 0, so type always holds one of the seven constants.
     */
    public int getFilterTypeFromInt(int type) {
        switch (type) {
            case 0:
                return MATRIX;
            case 1:
                return CHIPS;
            case 2:
                return RANGE;
            case 3:
                return SCALE;
            case 4:
                return LIST;
            case 5:
                return RATING;
            case 6:
                return COLORS;
            default:
                return MATRIX;
        }
    }

    // FILTER ID
    @DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private int filterId;

    // FILTER ORDER
    @DatabaseField
    private int order;

    // FILTER TITLE
    @DatabaseField
    private String title;

    // FILTER TYPE
    // One of MATRIX, CHIPS, RANGE, SCALE,LIST, RATING, COLORS
    @DatabaseField
    private int type;

    // FILTER ALLOW MULTI SELECTION
    @DatabaseField
    private boolean allowMultiSelection;

    // FILTER VISIBLE
    @DatabaseField
    private boolean visible;

    // FILTER POLARITY
    @DatabaseField
    private String polarity;

    // FILTER QUERY KEY
    @DatabaseField
    private String queryKey;

    // FILTER UPDATE DATE
    @DatabaseField
    private Date updateDate;

    // FILTER VALUES
    @ForeignCollectionField
    private Collection<FilterValue> values;

    public String getTitle() {
        return title;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public boolean isAllowMultiSelection() {
        return allowMultiSelection;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getPolarity() {
        return polarity;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Returns the held collection itself. It is null when the JSON had no values, and for rows
     * loaded by OrmLite it is the foreign collection it fills in.
     */
    public Collection<FilterValue> getValues() {
        return values;
    }

    /**
     * Replaces the collection reference; no copy is made here.
     */
    public void setValues(Collection<FilterValue> values) {
        this.values = values;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {}
}
