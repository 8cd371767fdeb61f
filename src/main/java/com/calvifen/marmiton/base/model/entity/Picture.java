/*
 * Picture models one image as a guid plus URLs for several fixed sizes and an "origin" URL, stored
 * as an ORMLite table row that can point at one of several owning entities, and passed between
 * components through Parcelable or Serializable. The JSONArray constructor builds it from a list
 * of named variants, routing each name to a field and choosing origin through a fallback chain.
 * The Parcel constructor and writeToParcel must keep the same order of the eight strings. Equality
 * and hashing rest on guid alone.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Picture implements Parcelable, Serializable {

    private static final long serialVersionUID = 5712216672984940142L;

    public static final String DATABASE_FIELD_NAME_ID = "picture_guid";
    public static final String DATABASE_FOREIGN_RECIPE_FIELD_NAME = "recipe";
    public static final String DATABASE_FOREIGN_SHELF_FIELD_NAME = "shelf";
    public static final String DATABASE_FOREIGN_INGREDIENT_FIELD_NAME = "ingredient";
    public static final String DATABASE_FOREIGN_TRENDING_SEARCH_FIELD_NAME = "trendingSearch";
    public static final String DATABASE_FOREIGN_HOME_FIELD_NAME = "home";
    public static final String DATABASE_FOREIGN_DEAL_FIELD_NAME = "deal";
    /**
     * The JSON constructor treats this value the same as an empty guid, so it keeps reading the
     * guid from later entries until it finds a different one.
     */
    public static final String INVALID_PICTURE_GUID = "00000000-0000-0000-0000-000000000000";
    public static final String WS_VALUE_PICTURE_60_60 = "picture60x60";
    public static final String WS_VALUE_PICTURE_110_82 = "picture110x82";
    public static final String WS_VALUE_PICTURE_220_170 = "picture220x170";
    public static final String WS_VALUE_PICTURE_320_480 = "picture320x480";
    public static final String WS_VALUE_PICTURE_320_184 = "picture320x184";
    public static final String WS_VALUE_PICTURE_1080_1080 = "picture1080x1080";
    public static final String WS_VALUE_PICTURE_ORIGIN = "origin";
    public static final String WS_VALUE_PICTURE_NORMAL = "normal";
    public static final String WS_KEY_PICTURE_GUID = "guid";
    public static final String WS_KEY_PICTURE_NAME = "name";
    public static final String WS_KEY_PICTURE_URL = "url";

    /**
     * Primary key and non-null in the table, though the JSON constructor leaves it null when the
     * array is null or no entry carries a guid.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, canBeNull = false, id = true)
    private String guid;

    @DatabaseField
    private String url60x60;

    @DatabaseField
    private String url110x82;

    @DatabaseField
    private String url220x170;

    @DatabaseField
    private String url320x480;

    @DatabaseField
    private String url320x184;

    @DatabaseField
    private String url1080x1080;

    @DatabaseField
    private String origin;

    /**
     * The foreign links are set only through the setters and are neither parceled nor read back
     * from a Parcel, so a copy rebuilt from a Parcel has them all null.
     */
    @DatabaseField(foreign = true, foreignColumnName = "recipe_id")
    private Recipe recipe;

    @DatabaseField(foreign = true, foreignColumnName = "fridge_ingredient_category_id")
    private Shelf shelf;

    @DatabaseField(foreign = true, foreignColumnName = "fridge_ingredient_id")
    private FridgeIngredient ingredient;

    @DatabaseField(foreign = true, foreignColumnName = "trending_search_id")
    private TrendingSearch trendingSearch;

    @DatabaseField(foreign = true, foreignColumnName = "home_id")
    private Home home;

    @DatabaseField(foreign = true, foreignColumnName = "deal_id")
    private Deal deal;

    /**
     * The no-argument constructor stays package-private; ORMLite builds instances through it and
     * then fills the fields.
     */
    Picture() {
        // Required by ORMLite
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value into the wrong field.
     */
    private Picture(Parcel in) {
        guid = in.readString();
        url60x60 = in.readString();
        url110x82 = in.readString();
        url220x170 = in.readString();
        url320x480 = in.readString();
        url320x184 = in.readString();
        url1080x1080 = in.readString();
        origin = in.readString();
    }

    /**
     * A null array leaves every field null. Each entry is read on its own, so a bad entry does not
     * stop the loop.
     */
    public Picture(JSONArray pictureJsonList) {
        if (pictureJsonList != null) {
            int length = pictureJsonList.length();
            String bigGuidUrl = null;
            String miniGuidUrl = null;
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jsonObject = pictureJsonList.getJSONObject(i);
                    String key = JsonHelper.getJSONString(jsonObject, WS_KEY_PICTURE_NAME);
                    String url = JsonHelper.getJSONString(jsonObject, WS_KEY_PICTURE_URL);
                    if (url != null) {
                        url = url.replace("http://", "https://");
                    }

                    // The guid comes from the first entry whose guid is non-empty and not the
                    // invalid value; later entries never overwrite it.
                    if (TextUtils.isEmpty(guid) || guid.equals(INVALID_PICTURE_GUID)) {
                        guid = JsonHelper.getJSONString(jsonObject, WS_KEY_PICTURE_GUID);
                    }

                    if (!TextUtils.isEmpty(key)) {
                        switch (key) {
                            case WS_VALUE_PICTURE_60_60:
                                url60x60 = url;
                                break;
                            case WS_VALUE_PICTURE_110_82:
                                url110x82 = url;
                                break;
                            case WS_VALUE_PICTURE_220_170:
                                url220x170 = url;
                                break;
                            case WS_VALUE_PICTURE_320_480:
                                url320x480 = url;
                                break;
                            case WS_VALUE_PICTURE_320_184:
                                url320x184 = url;
                                break;
                            case WS_VALUE_PICTURE_1080_1080:
                                url1080x1080 = url;
                                break;
                            // "normal" fills origin only while it is still empty, but "origin"
                            // always overwrites it. An explicit origin therefore wins in any
                            // order. For example, [normal A, origin B] and [origin B, normal A]
                            // both end with B.
                            case WS_VALUE_PICTURE_NORMAL:
                                if (TextUtils.isEmpty(origin)) {
                                    origin = url;
                                }
                                break;
                            case WS_VALUE_PICTURE_ORIGIN:
                                origin = url;
                                break;
                            default:
                                // "<width>x<height>" names: keep the last non-empty one of at least 600x600
                                String[] dimensions = key.split("x");
                                // For example, "800x600" splits to 800 and 600, and both are at
                                // least 600, so the URL becomes a candidate. "500x900" splits
                                // cleanly but fails the size test and is dropped. Names with no
                                // "x", or with non-digit parts such as "axb", go to miniGuidUrl
                                // instead, and a later one replaces an earlier one.
                                if (dimensions.length > 1
                                        && TextUtils.isDigitsOnly(dimensions[0])
                                        && TextUtils.isDigitsOnly(dimensions[1])) {
                                    int width = Integer.valueOf(dimensions[0]);
                                    int height = Integer.valueOf(dimensions[1]);
                                    if (width >= 600 && height >= 600 && !TextUtils.isEmpty(url)) {
                                        bigGuidUrl = url;
                                    }
                                } else {
                                    miniGuidUrl = url;
                                }
                                break;
                        }
                    } else if (length == 1) {
                        origin = url;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When neither "origin" nor "normal" supplied a value, the fallback order is the last
            // large dimension URL, then the last other unmatched URL, then the 320x480 URL.
            // Otherwise origin stays empty or null.
            if (TextUtils.isEmpty(origin) && bigGuidUrl != null) {
                origin = bigGuidUrl;
            } else if (TextUtils.isEmpty(origin) && miniGuidUrl != null) {
                origin = miniGuidUrl;
            } else if (TextUtils.isEmpty(origin) && url320x480 != null) {
                origin = url320x480;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(url60x60);
        dest.writeString(url110x82);
        dest.writeString(url220x170);
        dest.writeString(url320x480);
        dest.writeString(url320x184);
        dest.writeString(url1080x1080);
        dest.writeString(origin);
    }

    @Override
    public String toString() {
        // Only the guid is printed, so two instances with different URLs can look the same here.
        return "Picture{" +
                "guid='" + guid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Picture)) return false;

        Picture picture = (Picture) o;

        // A null guid makes a Picture equal only to itself. This matches hashCode, which returns 0
        // in that case.
        return guid != null && guid.equals(picture.guid);
    }

    @Override
    public int hashCode() {
        return guid != null ? guid.hashCode() : 0;
    }

    public String getUrl220x170() {
        return url220x170;
    }

    public String getUrl60x60() {
        return url60x60;
    }

    public String getUrl110x82() {
        return url110x82;
    }

    public String getUrl320x480() {
        return url320x480;
    }

    public String getUrl1080x1080() {
        return url1080x1080;
    }

    public String getUrl320x184() {
        return url320x184;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Each of these setters fills one foreign column, the reference ORMLite stores to tie this
     * picture to the entity that owns it.
     */
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public void setShelf(Shelf shelf) {
        this.shelf = shelf;
    }

    public void setIngredient(FridgeIngredient ingredient) {
        this.ingredient = ingredient;
    }

    public String getGuid() {
        return guid;
    }

    public void setTrendingSearch(TrendingSearch trendingSearch) {
        this.trendingSearch = trendingSearch;
    }

    public void setHome(Home home) {
        this.home = home;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances, delegating to the
     * private Parcel constructor.
     */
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
}
