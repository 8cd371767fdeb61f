/*
 * Models a deal that is built from a JSON object, rebuilt from a Parcel, or serialized. Equality
 * and hash rest only on dealId, so two Deals with the same id are equal whatever their other
 * fields. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deal extends AbstractObject implements Parcelable, Serializable {
    private static final long serialVersionUID = -1944467029447321157L;

    /**
     * Lets Android rebuild Deals from parcels through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    /**
     * Picture name to pass to getPictureFromSize to get the HD image.
     */
    public static final String PICTURE_HD = "640x368";
    /**
     * Width over height of that size: 640 / 368 ≈ 1.7391.
     */
    public static final float PICTURE_RESOLUTION_HD_RATIO = 1.7391f;
    private int dealId;
    private int appId;
    private String webUrl;
    private int buttonType;
    private String buttonText;
    private String buttonLink;
    private String appVersion;
    private int online;
    private String baseline;
    private String content;
    private String pushNotifTitle;
    private String subtitle;
    private String title;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Starts empty, so a JSON object without a usable "pictures" array leaves an empty list rather
     * than null.
     */
    private ArrayList<Picture> pictures = new ArrayList<>();
    private Sharing sharing;
    private int isAndroidEnabled;

    /**
     * Reads fields in exactly the order writeToParcel writes them: five ints, nine strings, the
     * two dates as epoch milliseconds, then sharing and pictures. A change on one side needs the
     * same change on the other.
     */
    protected Deal(Parcel in) {
        dealId = in.readInt();
        appId = in.readInt();
        buttonType = in.readInt();
        isAndroidEnabled = in.readInt();
        online = in.readInt();
        webUrl = in.readString();
        appVersion = in.readString();
        baseline = in.readString();
        buttonLink = in.readString();
        buttonText = in.readString();
        content = in.readString();
        pushNotifTitle = in.readString();
        subtitle = in.readString();
        title = in.readString();

        // The dates are rebuilt in the device's default time zone from the stored milliseconds, so
        // the instant itself is kept.
        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(in.readLong());

        endDate = Calendar.getInstance();
        endDate.setTimeInMillis(in.readLong());

        sharing = in.readParcelable(Sharing.class.getClassLoader());
        // readArrayList returns a raw list; its elements are Pictures because writeToParcel wrote
        // this list of Pictures.
        pictures = in.readArrayList(Picture.class.getClassLoader());
    }

    public Deal(JSONObject json) {
        if (json != null) {

            dealId = getJSONIntData(json, "dealID");
            webUrl = getJSONStringData(json, "webURL");
            appId = getJSONIntData(json, "appID");
            appVersion = getJSONStringData(json, "appVersion");
            baseline = getJSONStringData(json, "baseline");
            buttonLink = getJSONStringData(json, "buttonLink");
            buttonText = getJSONStringData(json, "buttonText");
            buttonType = getJSONIntData(json, "buttonType");
            content = getJSONStringData(json, "content");
            endDate = formatDate(getJSONStringData(json, "endDate"));
            online = getJSONIntData(json, "online");

            try {
                // A missing key or a non-array value throws and is logged, which keeps the empty
                // initial list. An entry that is not an object stops the loop and keeps the
                // pictures already added.
                JSONArray jArray = json.getJSONArray("pictures");

                if (jArray != null) {
                    pictures = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        Picture pict = new Picture(jArray.getJSONObject(i));
                        pictures.add(pict);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pushNotifTitle = getJSONStringData(json, "pushNotifTitle");
            startDate = formatDate(getJSONStringData(json, "startDate"));
            subtitle = getJSONStringData(json, "subtitle");
            title = getJSONStringData(json, "title");
            isAndroidEnabled = getJSONIntData(json, "isAndroidEnabled");

            try {
                // Without a "sharing" object, sharing stays null; this is the last step, so no
                // other field is skipped.
                sharing = new Sharing(json.getJSONObject("sharing"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(dealId);
        out.writeInt(appId);
        out.writeInt(buttonType);
        out.writeInt(isAndroidEnabled);
        out.writeInt(online);
        out.writeString(webUrl);
        out.writeString(appVersion);
        out.writeString(baseline);
        out.writeString(buttonLink);
        out.writeString(buttonText);
        out.writeString(content);
        out.writeString(pushNotifTitle);
        out.writeString(subtitle);
        out.writeString(title);
        // Both dates are dereferenced here, so a Deal can only be parceled when both are set.
        out.writeLong(startDate.getTimeInMillis());
        out.writeLong(endDate.getTimeInMillis());
        out.writeParcelable(sharing, flags);
        out.writeList(pictures);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when o is this object, another Deal with the same dealId, or an Integer whose
        // value is dealId; e.g. a Deal with id 12 equals Integer 12.
        return o == this ||
                (o instanceof Deal && dealId == ((Deal) o).getDealId()) ||
                (o instanceof Integer && (int) o == dealId);
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, which keeps this consistent with equals for Deals.
        return dealId;
    }

    public int getIsAndroidEnabled() {
        return isAndroidEnabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public String getPushNotifTitle() {
        return pushNotifTitle;
    }

    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    public String getPictureFromSize(String size) {
        // Returns the url of the first picture whose name equals size exactly, e.g. PICTURE_HD;
        // returns null when none matches.
        if (pictures != null) {
            for (Picture pict : pictures) {
                if (pict.getName().equals(size)) {
                    return pict.getUrl();
                }
            }
        }
        return null;
    }

    public int getOnline() {
        return online;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getContent() {
        return content;
    }

    public int getButtonType() {
        return buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public String getBaseline() {
        return baseline;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppId() {
        return appId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getDealId() {
        return dealId;
    }

    public Sharing getSharing() {
        return sharing;
    }
}
