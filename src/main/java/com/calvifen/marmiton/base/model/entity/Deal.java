/*
 * Deal entity parsed from a web-service JSON object, persisted by ORMLite under dealID, and passed
 * between components as a Parcel. The JSON constructor fills the scalar fields and dates through
 * JsonHelper, wraps the whole pictures array in one Picture, and builds a Sharing from the nested
 * object; a JSONException in either nested part is printed and leaves that field unset. The Parcel
 * round trip carries the int, string and date fields only, so tagOps, pictures and sharing are
 * null on a Deal rebuilt by createFromParcel. Equality and hashing use dealID alone.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Deal implements Parcelable, Serializable {

    /**
     * The unique serialVersionUID for this class
     */
    private static final long serialVersionUID = -6188750157122628463L;

    /**
     * These keys are public and must match the web-service field names. Note that "updated" and
     * "created" fill updateDate and createDate, so the JSON names and the Java field names differ.
     */
    public static final String WS_KEY_DEAL_ID = "dealID";
    public static final String WS_KEY_DEAL_WEB_URL = "webURL";
    public static final String WS_KEY_DEAL_APP_ID = "appID";
    public static final String WS_KEY_DEAL_APP_VERSION = "appVersion";
    public static final String WS_KEY_DEAL_BASELINE = "baseline";
    public static final String WS_KEY_DEAL_BUTTON_TYPE = "buttonType";
    public static final String WS_KEY_DEAL_BUTTON_TEXT = "buttonText";
    public static final String WS_KEY_DEAL_BUTTON_LINK = "buttonLink";
    public static final String WS_KEY_DEAL_BUTTON_OUTDATED_TEXT = "buttonOutdatedText";
    public static final String WS_KEY_DEAL_SHORT_DESCRIPTION = "shortDescription";
    public static final String WS_KEY_DEAL_CONTENT = "content";
    public static final String WS_KEY_DEAL_END_DATE = "endDate";
    public static final String WS_KEY_DEAL_PICTURES = "pictures";
    public static final String WS_KEY_DEAL_PUSH_NOTIF_TITLE = "pushNotifTitle";
    public static final String WS_KEY_DEAL_START_DATE = "startDate";
    public static final String WS_KEY_DEAL_SUBTITLE = "subtitle";
    public static final String WS_KEY_DEAL_TITLE = "title";
    public static final String WS_KEY_DEAL_SHARING = "sharing";
    public static final String WS_KEY_DEAL_LIKES = "likes";
    public static final String WS_KEY_DEAL_DETAILS = "details";
    public static final String WS_KEY_DEAL_BRAND = "brand";
    public static final String WS_KEY_DEAL_SHARE_COUNT = "shareCount";
    public static final String WS_KEY_DEAL_VIEW_COUNT = "viewCount";
    public static final String WS_KEY_DEAL_UPDATED = "updated";
    public static final String WS_KEY_DEAL_CREATED = "created";
    public static final String WS_KEY_DEAL_TAG_OPS = "tagOps";

    /**
     * Defines the DB fields names
     */
    public static final String DATABASE_FIELD_NAME_ID = "deal_id";
    /**
     * The column name for tagOps is set explicitly, so queries must use "tag_ops" rather than the
     * field name.
     */
    public static final String DATABASE_FIELD_TAG_OPS = "tag_ops";
    /**
     * In ORMLite, foreignFieldName names the field on the Picture side that points back to its
     * Deal, so Picture must keep a field with this name.
     */
    public static final String DATABASE_FOREIGN_FIELD_NAME = "deal";


    /**
     * dealID is the primary key. ORMLite uses it to find the row on update or refresh, so two
     * deals with the same dealID map to one row.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = DATABASE_FIELD_NAME_ID)
    private int dealID;
    @DatabaseField
    private String webURL;
    @DatabaseField
    private int appID;
    @DatabaseField
    private String appVersion;
    @DatabaseField
    private String baseline;
    @DatabaseField
    private int buttonType;
    @DatabaseField
    private String buttonText;
    @DatabaseField
    private String buttonLink;
    @DatabaseField
    private String buttonOutdatedText;
    @DatabaseField
    private String shortDescription;
    @DatabaseField
    private String content;
    /**
     * startDate and endDate are kept as the raw JSON strings, unlike updateDate and createDate,
     * which are Date columns; any date handling on them happens in the callers.
     */
    @DatabaseField
    private String endDate;
    @DatabaseField
    private String pushNotifTitle;
    @DatabaseField
    private String startDate;
    @DatabaseField
    private String subtitle;
    @DatabaseField
    private String title;
    @DatabaseField
    private int likes;
    @DatabaseField
    private String details;
    @DatabaseField
    private String brand;
    /**
     * shareCount and viewCount are stored as strings even though they are counts, so callers must
     * parse them before doing arithmetic.
     */
    @DatabaseField
    private String shareCount;
    @DatabaseField
    private String viewCount;
    @DatabaseField
    private Date updateDate;
    @DatabaseField
    private Date createDate;

    /**
     * The unique tag identifying this deal for TagOps
     */
    @DatabaseField(columnName = DATABASE_FIELD_TAG_OPS, canBeNull = true)
    private String tagOps;

    /**
     * The pictures associated with this deal
     */
    @ForeignCollectionField(foreignFieldName = DATABASE_FOREIGN_FIELD_NAME)
    private Collection<Picture> pictures;

    /**
     * The sharing associated with this deal
     */
    @DatabaseField(foreign = true, foreignColumnName = "sharing_id")
    private Sharing sharing;

    /**
     * Constructor needed by ormlite
     */
    Deal() {}

    /**
     * Creates a new instance and sets its initial values by parsing the given JSON object
     * @param jsonObject The JSON object containing the deal
     */
    public Deal(final JSONObject jsonObject) {
        // A null JSON object leaves every field at its default: 0 for the ints, null for the
        // strings, the dates, pictures and sharing.
        if (jsonObject != null) {
            this.dealID = JsonHelper.getJSONInt(jsonObject, WS_KEY_DEAL_ID);
            this.webURL = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_WEB_URL);
            this.appID = JsonHelper.getJSONInt(jsonObject, WS_KEY_DEAL_APP_ID);
            this.appVersion = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_APP_VERSION);
            this.baseline = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_BASELINE);
            this.buttonLink = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_BUTTON_LINK);
            this.buttonText = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_BUTTON_TEXT);
            this.buttonType = JsonHelper.getJSONInt(jsonObject, WS_KEY_DEAL_BUTTON_TYPE);
            this.buttonOutdatedText = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_BUTTON_OUTDATED_TEXT);
            this.shortDescription = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_SHORT_DESCRIPTION);
            this.content = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_CONTENT);
            this.endDate = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_END_DATE);
            this.pushNotifTitle = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_PUSH_NOTIF_TITLE);
            this.startDate = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_START_DATE);
            this.subtitle = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_SUBTITLE);
            this.title = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_TITLE);
            this.likes = JsonHelper.getJSONInt(jsonObject, WS_KEY_DEAL_LIKES);
            this.details = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_DETAILS);
            this.brand = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_BRAND);
            this.shareCount = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_SHARE_COUNT);
            this.viewCount = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_VIEW_COUNT);
            this.updateDate = JsonHelper.getJSONDate(jsonObject, WS_KEY_DEAL_UPDATED);
            this.createDate = JsonHelper.getJSONDate(jsonObject, WS_KEY_DEAL_CREATED);
            this.tagOps = JsonHelper.getJSONString(jsonObject, WS_KEY_DEAL_TAG_OPS);

            // The entire pictures array is handed to a single Picture constructor, so pictures
            // ends up as a one-element list however many entries the array has. For example, a
            // three-entry array gives a list of size 1. An empty array leaves pictures null.
            if (jsonObject.has(WS_KEY_DEAL_PICTURES) && !jsonObject.isNull(WS_KEY_DEAL_PICTURES)) {
                try {
                    final JSONArray picturesArray = jsonObject.getJSONArray(WS_KEY_DEAL_PICTURES);
                    if (picturesArray.length() > 0) {
                        this.pictures = new ArrayList<Picture>();
                        this.pictures.add( new Picture(picturesArray) );
                    }
                }
                catch (JSONException e) {
                    // The exception is only printed, so the constructor never throws; if the array
                    // cannot be read, pictures keeps whatever it held before the error.
                    e.printStackTrace();
                }
            } else {
                // pictures is set to null when the key is missing or holds JSON null, so callers
                // must null-check getPictures.
                this.pictures = null;
            }

            // Sharing follows the same rule as pictures: it is built only for a present, non-null
            // object, and a parse error is printed and leaves sharing unset.
            if (jsonObject.has(WS_KEY_DEAL_SHARING) && !jsonObject.isNull(WS_KEY_DEAL_SHARING)) {
                try {
                    final JSONObject sharingObjet = jsonObject.getJSONObject(WS_KEY_DEAL_SHARING);
                    this.sharing = new Sharing(sharingObjet);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                this.sharing = null;
            }
        }
    }

    /**
     * Constructor which creates a new instance and sets its fields by parsing the given Parcel
     */
    private Deal(final Parcel in) {
        // Values are read back in the exact sequence writeToParcel wrote them. Note that
        // buttonLink comes before buttonText here, which is not the order of the field
        // declarations; any added field must go at the same position in both methods.
        dealID = in.readInt();
        webURL = in.readString();
        appID = in.readInt();
        appVersion = in.readString();
        baseline = in.readString();
        buttonLink = in.readString();
        buttonText = in.readString();
        buttonType = in.readInt();
        buttonOutdatedText = in.readString();
        shortDescription = in.readString();
        content = in.readString();
        endDate = in.readString();
        pushNotifTitle = in.readString();
        startDate = in.readString();
        subtitle = in.readString();
        title = in.readString();
        likes = in.readInt();
        details = in.readString();
        brand = in.readString();
        shareCount = in.readString();
        viewCount = in.readString();
        // Dates travel as serialized values, possibly null, and are read back after all the int
        // and string fields.
        updateDate = (Date) in.readSerializable();
        createDate = (Date) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This sequence defines the Parcel layout that the private Parcel constructor reads.
        // tagOps, pictures and sharing are not written.
        dest.writeInt(dealID);
        dest.writeString(webURL);
        dest.writeInt(appID);
        dest.writeString(appVersion);
        dest.writeString(baseline);
        dest.writeString(buttonLink);
        dest.writeString(buttonText);
        dest.writeInt(buttonType);
        dest.writeString(buttonOutdatedText);
        dest.writeString(shortDescription);
        dest.writeString(content);
        dest.writeString(endDate);
        dest.writeString(pushNotifTitle);
        dest.writeString(startDate);
        dest.writeString(subtitle);
        dest.writeString(title);
        dest.writeInt(likes);
        dest.writeString(details);
        dest.writeString(brand);
        dest.writeString(shareCount);
        dest.writeString(viewCount);
        // Both dates are written as serialized values, so updateDate and createDate may be null.
        dest.writeSerializable(updateDate);
        dest.writeSerializable(createDate);
    }

    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = true;

        // Only dealID is compared, so two deals with the same dealID are equal even if every other
        // field differs.
        if (this == obj) {
            isEqual = true;
        } else if ((obj == null) || !(obj instanceof Deal)) {
            isEqual = false;
        } else {
            final Deal deal = (Deal) obj;
            if (this.dealID != deal.dealID) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Returning dealID directly keeps hashCode consistent with equals, which also compares
        // only dealID.
        return dealID;
    }

    /**
     *
     * Getters
     *
     */

    public int getDealID() {
        return dealID;
    }

    public String getWebURL() {
        return webURL;
    }

    public int getAppID() {
        return appID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBaseline() {
        return baseline;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getButtonType() {
        return buttonType;
    }

    public String getButtonOutdatedText() {
        return buttonOutdatedText;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getContent() {
        return content;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * This returns null when the JSON had no pictures or after unparceling, a one-element list
     * after JSON parsing, or the ORMLite foreign collection when the deal is loaded from the
     * database.
     */
    public Collection<Picture> getPictures() {
        return pictures;
    }

    public String getPushNotifTitle() {
        return pushNotifTitle;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public Sharing getSharing() {
        return sharing;
    }

    public int getLikes() {
        return likes;
    }

    public String getDetails() {
        return details;
    }

    public String getBrand() {
        return brand;
    }

    public String getShareCount() {
        return shareCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public Date getUpdateDate() { return updateDate; }

    public Date getCreateDate() { return createDate; }

    public String getTagOps() { return tagOps; }

    /**
     * tagOps is the only field with a setter, so it is the only value a caller can change after
     * construction.
     */
    public void setTagOps(String tagOps) { this.tagOps = tagOps; }

}
