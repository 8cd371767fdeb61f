/*
 * Holds one trending search entry, parsed from a web service JSON object, saved by the ORM with
 * its brand and pictures, and passed between components as a Parcelable. The JSON constructor
 * copies the text fields, assembles a deep link URI from a scheme and key/value parameters, then
 * parses an optional brand object and an optional picture array; each part has its own try block,
 * so a failure in one leaves the others intact. The identifier is generated by the database on
 * insert, and equals and hashCode compare only that identifier. Only the identifier, label, title,
 * subtitle and order go through a parcel.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class TrendingSearch implements Parcelable, Serializable {

    /**
     * ID de version de la classe utilisé pour la serialisation de l'objet
     */
    private static final long serialVersionUID = -930212232190365826L;


    /**
     * Constantes
     **/

    public static final String DATABASE_FIELD_NAME_ID = "trending_search_id";
    public static final String DATABASE_FIELD_NAME_BRAND = "brand";

    public static final String WS_KEY_TRENDING_SEARCH_LABEL = "label";
    public static final String WS_KEY_TRENDING_SEARCH_TITLE = "title";
    public static final String WS_KEY_TRENDING_SEARCH_SUBTITLE = "subtitle";
    public static final String WS_KEY_TRENDING_SEARCH_ORDER = "order";
    public static final String WS_KEY_TRENDING_SEARCH_DEEPLINK = "deepLink";
    public static final String WS_KEY_TRENDING_SEARCH_SCHEME = "scheme";
    public static final String WS_KEY_TRENDING_SEARCH_PARAMETERS = "parameters";
    public static final String WS_KEY_TRENDING_SEARCH_KEY = "key";
    public static final String WS_KEY_TRENDING_SEARCH_BRAND = "brand";
    public static final String WS_KEY_TRENDING_SEARCH_PICTURES = "pictures";
    public static final String WS_KEY_TRENDING_SEARCH_VALUE = "value";

    public static final Creator<TrendingSearch> CREATOR = new Parcelable.Creator<TrendingSearch>() {

        @Override
        public TrendingSearch createFromParcel(Parcel parcel) {
            return new TrendingSearch(parcel);
        }

        @Override
        public TrendingSearch[] newArray(int size) {
            return new TrendingSearch[size];
        }
    };


    /**
     * ATTRIBUTS
     **/

    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, generatedId = true, canBeNull = false)
    private int trendingSearchId;

    @DatabaseField
    private String label;

    @DatabaseField
    private String title;

    @DatabaseField
    private String subtitle;

    @DatabaseField
    private int order;

    /**
     * Full deep link URI assembled by the JSON constructor; it is stored in the database but never
     * written to a parcel.
     */
    @DatabaseField
    private String deeplink;

    /**
     * Stored in the "brand" column as a reference to the Brand row's brand_name column.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_BRAND, foreign = true, foreignColumnName = "brand_name")
    private Brand brand;

    /**
     * Filled by the ORM from the Picture rows whose trendingSearch field points to this entry.
     */
    @ForeignCollectionField(foreignFieldName = "trendingSearch")
    private Collection<Picture> pictures;


    /**
     * METHODES
     **/

    /**
     * Constructeur
     */
    TrendingSearch() {
    }

    /**
     * Constructeur
     *
     * @param jsonObject Objet json contenant les informations d'une répresentation d'objet TrendingSearch
     */
    public TrendingSearch(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.label = JsonHelper.getJSONString(jsonObject, WS_KEY_TRENDING_SEARCH_LABEL);
            this.title = JsonHelper.getJSONString(jsonObject, WS_KEY_TRENDING_SEARCH_TITLE);
            this.subtitle = JsonHelper.getJSONString(jsonObject, WS_KEY_TRENDING_SEARCH_SUBTITLE);
            this.order = JsonHelper.getJSONInt(jsonObject, WS_KEY_TRENDING_SEARCH_ORDER);

            try {
                // getJSONObject throws when the key is missing or has another
                // type. A missing "deepLink" therefore leaves deeplink null, while
                // brand and pictures are still parsed after the catch.
                JSONObject deeplinkObj = jsonObject.getJSONObject(WS_KEY_TRENDING_SEARCH_DEEPLINK);
                String scheme = JsonHelper.getJSONString(deeplinkObj, WS_KEY_TRENDING_SEARCH_SCHEME);

                // Parameters are joined as key=value pairs separated by '&', with no separator
                // before the first pair.
                String params = "";
                JSONArray paramsArray = deeplinkObj.optJSONArray(WS_KEY_TRENDING_SEARCH_PARAMETERS);
                if (paramsArray != null) {
                    int paramsArrayLength = paramsArray.length();
                    for (int i = 0; i < paramsArrayLength; ++i) {
                        if (!TextUtils.isEmpty(params)) {
                            params += "&";
                        }
                        // If an element is not an object, getJSONObject throws and the deep link
                        // stays null, because the assignment below is never reached.
                        JSONObject paramObj = paramsArray.getJSONObject(i);
                        String key = JsonHelper.getJSONString(paramObj, WS_KEY_TRENDING_SEARCH_KEY);
                        String value = JsonHelper.getJSONString(paramObj, WS_KEY_TRENDING_SEARCH_VALUE);
                        params += key + "=" + value;
                    }
                }

                // Example: scheme "search" with parameters q=pasta and page=2 gives the app scheme
                // followed by "://search?q=pasta&page=2"; with no parameters both the '?' and the
                // query part are left out.
                this.deeplink = "marmiton" + "://" + scheme;
                if (!TextUtils.isEmpty(params)) {
                    this.deeplink+= "?";
                    this.deeplink+= params;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The has and isNull checks keep getJSONObject from throwing on an absent brand or one
            // set to JSON null.
            if (jsonObject.has(WS_KEY_TRENDING_SEARCH_BRAND) && !jsonObject.isNull(WS_KEY_TRENDING_SEARCH_BRAND)) {
                try {
                    JSONObject brandJsonObj = jsonObject.getJSONObject(WS_KEY_TRENDING_SEARCH_BRAND);
                    if (brandJsonObj != null) {
                        this.brand = new Brand(brandJsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject.has(WS_KEY_TRENDING_SEARCH_PICTURES) && !jsonObject.isNull(WS_KEY_TRENDING_SEARCH_PICTURES)) {
                try {
                    JSONArray picturesJsonArray = jsonObject.getJSONArray(WS_KEY_TRENDING_SEARCH_PICTURES);
                    // The whole array goes to a single Picture constructor, so pictures holds
                    // exactly one element; an empty array leaves pictures null.
                    if (picturesJsonArray.length() > 0) {
                        this.pictures = new ArrayList<>();
                        this.pictures.add(new Picture(picturesJsonArray));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Constructeur privé utilisé pour le Parcel
     *
     * @param parcel Parcel contenant les informations de la classe un format BDD
     */
    private TrendingSearch(Parcel parcel) {
        // Reads mirror writeToParcel field by field; deeplink, brand and pictures are not part of
        // the parcel, so they are null after unparcelling.
        this.trendingSearchId = parcel.readInt();
        this.label = parcel.readString();
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.order = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of these writes must match the reads in the Parcel constructor.
        parcel.writeInt(this.trendingSearchId);
        parcel.writeString(this.label);
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeInt(this.order);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public String toString() {
        return "TrendingSearch{" +
                "trendingSearchId=" + trendingSearchId +
                ", label='" + label + '\'' +
                ", order=" + order +
                '}';
    }

    @SuppressWarnings({"RedundantIfStatement", "NullableProblems"})
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || !(o instanceof TrendingSearch)) return false;

        TrendingSearch trendingSearch = (TrendingSearch) o;

        // Entries built from JSON all have identifier 0 until the ORM inserts them, so any two
        // unsaved entries compare equal and share hash 0.
        if (this.trendingSearchId != trendingSearch.trendingSearchId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.trendingSearchId;
        return result;
    }


    /**
     * GETTERS
     **/

    public int getTrendingSearchId() {
        return trendingSearchId;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getOrder() {
        return this.order;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Collection<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(Collection<Picture> pictures) {
        this.pictures = pictures;
    }
}
