/*
 * Models one selectable choice of a Filter, parsed from a JSON object with an optional picture
 * sub-object. OrmLite stores it in a table that points to its Filter row through a foreign column.
 * The primary key is not taken from JSON directly: OrmLite reads it through getFilterValueId,
 * which joins the distant id with the owning filter's id. setFilter therefore has to be called
 * before the row is saved for the key to include the filter. Equality needs both the distant id
 * and the owning filter.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class FilterValue implements Parcelable, Serializable {

    private static final long serialVersionUID = -3743186960649434273L;

    public static final String DATABASE_FIELD_NAME_ID = "id";
    public static final String DATABASE_FOREIGN_FIELD_NAME = "filter";

    public static final String WS_KEY_FILTER_ID = "id";
    public static final String WS_KEY_FILTER_LABEL = "label";
    public static final String WS_KEY_FILTER_PICTURE = "picture";
    public static final String WS_KEY_FILTER_SELECTED = "selected";
    public static final String WS_KEY_FILTER_ORDER = "order";
    public static final String WS_KEY_FILTER_QUERY_KEY = "queryKey";
    public static final String WS_KEY_FILTER_QUERY_VALUE = "queryValue";

    public static final String HDPI = "hdpi";
    public static final String LDPI = "ldpi";
    public static final String MDPI = "mdpi";
    public static final String XHDPI = "xhdpi";
    public static final String XXHDPI = "xxhdpi";
    public static final String XXXHDPI = "xxxhdpi";

    public static final String UNIVERSAL = "universal";

    public static final String NORMAL = "normal";
    public static final String PRESSED = "pressed";
    public static final String CHECKED = "checked";

    public static final Parcelable.Creator<FilterValue> CREATOR = new Parcelable.Creator<FilterValue>() {
        public FilterValue createFromParcel(final Parcel source) {
            return new FilterValue(source);
        }

        public FilterValue[] newArray(final int size) {
            return new FilterValue[size];
        }
    };

    FilterValue() {
        // Needed for OrmLite
    }

    /**
     * The filter link is never set from JSON, so a freshly parsed value has a null filter until
     * setFilter is called.
     */
    public FilterValue(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.filterValueDistantId = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_ID);
            // Unlike the picture block below, this check does not exclude a key whose value is
            // JSON null.
            if (jsonObject.has(WS_KEY_FILTER_LABEL))
                this.label = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_LABEL);
            else
                this.label = null;
            // Both picture fields come from a nested object with keys guid and url, and a missing
            // key inside it leaves its field null. A JSONException, such as a picture value that
            // is not an object, is printed and the fields not yet read stay null.
            if (jsonObject.has(WS_KEY_FILTER_PICTURE) && !jsonObject.isNull(WS_KEY_FILTER_PICTURE)) {
                try {
                    final JSONObject pictureJSONObject = jsonObject.getJSONObject(WS_KEY_FILTER_PICTURE);
                    if (pictureJSONObject != null) {
                        if (pictureJSONObject.has("guid"))
                            this.pictureGUID = pictureJSONObject.getString("guid");
                        if (pictureJSONObject.has("url"))
                            this.pictureUrl = pictureJSONObject.getString("url");
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                this.pictureGUID = null;
                this.pictureUrl = null;
            }
            // Missing selected or order keys fall back to false and 0.
            if (jsonObject.has(WS_KEY_FILTER_SELECTED))
                this.selected = JsonHelper.getJSONBoolean(jsonObject, WS_KEY_FILTER_SELECTED, false);
            else
                this.selected = false;
            if (jsonObject.has(WS_KEY_FILTER_ORDER))
                this.order = JsonHelper.getJSONInt(jsonObject, WS_KEY_FILTER_ORDER);
            else
                this.order = 0;
            this.queryKey = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_QUERY_KEY);
            this.queryValue = JsonHelper.getJSONString(jsonObject, WS_KEY_FILTER_QUERY_VALUE);
        }
    }

    /**
     * Field order must match writeToParcel: stored id, distant id, label, selected, order, query
     * key, query value, picture guid, picture url. The filter is not parceled, so an unparceled
     * value has a null filter.
     */
    private FilterValue(final Parcel parcel) {
        this.filterValueId = parcel.readString();
        this.filterValueDistantId = parcel.readString();
        this.label = parcel.readString();
        this.selected = (parcel.readByte() != 0);
        this.order = parcel.readInt();
        this.queryKey = parcel.readString();
        this.queryValue = parcel.readString();
        this.pictureGUID = parcel.readString();
        this.pictureUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the raw filterValueId field, not the composed value from getFilterValueId, so for
        // an instance built from JSON this is null.
        dest.writeString(this.filterValueId);
        dest.writeString(this.filterValueDistantId);
        dest.writeString(this.label);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeInt(this.order);
        dest.writeString(this.queryKey);
        dest.writeString(this.queryValue);
        dest.writeString(this.pictureGUID);
        dest.writeString(this.pictureUrl);
    }

    @Override
    public String toString() {
        return "FilterValue{" +
                "filterValueDistantId=" + filterValueDistantId +
                ", queryKey='" + queryKey + '\'' +
                ", queryValue='" + queryValue + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || !(o instanceof FilterValue)) {
            return false;
        }

        FilterValue otherFilterValue = (FilterValue) o;
        // True only when both distant ids match and both sides have a filter with the same
        // filterId. For example, two values with distant id 7 under filter 3 are equal, while a
        // value whose filter is still null equals only itself.
        if (this.filterValueDistantId != null && this.filterValueDistantId.equals(otherFilterValue.filterValueDistantId)
                && this.filter != null && otherFilterValue.filter != null
                && this.filter.getFilterId() == otherFilterValue.filter.getFilterId())
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Multiplies the distant id hash by 31 and adds the filter hash, which is its filterId.
        // Null parts count as 0, so equal values always hash alike.
        int result = (filterValueDistantId != null ? filterValueDistantId.hashCode() : 0) * 31;
        result += filter != null ? filter.hashCode() : 0;
        return result;
    }

    // FILTER VALUE ID
    @DatabaseField(id = true, canBeNull = false, useGetSet = true, columnName = DATABASE_FIELD_NAME_ID)
    private String filterValueId;

    // FILTER VALUE DISTANT ID
    @DatabaseField
    private String filterValueDistantId;

    // FILTER VALUE LABEL
    @DatabaseField
    private String label;

    // FILTER VALUE PIC GUID
    @DatabaseField
    private String pictureGUID;

    // FILTER VALUE PIC URL
    @DatabaseField
    private String pictureUrl;

    // FILTER VALUE ORDER
    @DatabaseField
    private int order;

    // FILTER VALUE QUERY KEY
    @DatabaseField
    private String queryKey;

    // FILTER VALUE QUERY VALUE
    @DatabaseField
    private String queryValue;

    // FILTER VALUE SELECTED
    @DatabaseField
    private boolean selected;

    // FILTER VALUE FILTER ID
    @DatabaseField(foreign = true, canBeNull = false, foreignColumnName = Filter.DATABASE_FIELD_NAME_ID)
    private Filter filter;

    /**
     * OrmLite uses this getter for the primary key because of useGetSet. Distant id 12 with filter
     * 3 yields 12-3. Without a filter the result is just the distant id, or the text null if that
     * is null too.
     */
    public String getFilterValueId() {
        if (filter != null)
            return this.filterValueDistantId + "-" + this.filter.getFilterId();
        else
            return this.filterValueDistantId + "";
    }

    /**
     * Called by OrmLite when loading the id column; the getter ignores this field and recomputes
     * the key.
     */
    public void setFilterValueId(String filterValueId) {
        this.filterValueId = filterValueId;
    }

    public String getFilterValueDistantId() {
        return filterValueDistantId;
    }

    public String getLabel() {
        return label;
    }

    public String getPictureGUID() {
        return pictureGUID;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getOrder() {
        return order;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public String getQueryValue() {
        return queryValue;
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Also changes the key returned by getFilterValueId and the results of equals and hashCode.
     * Set it before saving the value or putting it in a hash-based collection.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterValueImageFormat {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterValueImageState {}
}
