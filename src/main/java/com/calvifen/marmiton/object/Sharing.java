/*
 * Holds the prepared texts for sharing by mail, Facebook and Twitter, read from the "mail",
 * "facebook" and "twitter" sub-objects of a JSON object. It round-trips through a Parcel as eight
 * strings in a fixed order, and CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Sharing extends AbstractObject implements Parcelable, Serializable {

    private static final long serialVersionUID = -7298676603647474968L;

    private String mailSubject;
    private String mailBody;
    private String facebookName;
    private String facebookDescription;
    private String facebookLink;
    private String facebookCaption;
    private String twitterText;
    private String twitterPicture;

    /**
     * A null object leaves all eight fields null.
     */
    public Sharing(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Each sub-object is read in its own try block, so a missing or non-object "twitter"
            // entry, which makes getJSONObject throw, leaves only the two Twitter fields null
            // while Facebook and mail are still read.
            try {
                JSONObject jsonTwitter = jsonObject.getJSONObject("twitter");
                twitterText = getJSONStringData(jsonTwitter, "text");
                twitterPicture = getJSONStringData(jsonTwitter, "picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonFacebook = jsonObject.getJSONObject("facebook");
                facebookName = getJSONStringData(jsonFacebook, "name");
                facebookDescription = getJSONStringData(jsonFacebook, "description");
                facebookLink = getJSONStringData(jsonFacebook, "link");
                facebookCaption = getJSONStringData(jsonFacebook, "caption");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonMail = jsonObject.getJSONObject("mail");
                mailSubject = getJSONStringData(jsonMail, "subject");
                mailBody = getJSONStringData(jsonMail, "body");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the mail fields, then Facebook, then Twitter, the same order writeToParcel uses; this
     * differs from the order the JSON constructor parses them, which does not matter because only
     * the two Parcel methods must agree.
     */
    protected Sharing(Parcel in) {
        mailSubject = in.readString();
        mailBody = in.readString();
        facebookName = in.readString();
        facebookDescription = in.readString();
        facebookLink = in.readString();
        facebookCaption = in.readString();
        twitterText = in.readString();
        twitterPicture = in.readString();
    }

    /**
     * Any change to the order or number of these writes must be mirrored in the Parcel
     * constructor, or every later string is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mailSubject);
        dest.writeString(mailBody);
        dest.writeString(facebookName);
        dest.writeString(facebookDescription);
        dest.writeString(facebookLink);
        dest.writeString(facebookCaption);
        dest.writeString(twitterText);
        dest.writeString(twitterPicture);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getMailSubject() {
        return mailSubject;
    }

    public String getMailBody() {
        return mailBody;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getFacebookDescription() {
        return facebookDescription;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public String getFacebookCaption() {
        return facebookCaption;
    }

    public String getTwitterText() {
        return twitterText;
    }

    public String getTwitterPicture() {
        return twitterPicture;
    }

    /**
     * Lets Android rebuild a Sharing from a Parcel or allocate a typed array of the given size.
     */
    public static final Parcelable.Creator<Sharing> CREATOR
            = new Parcelable.Creator<Sharing>() {
        public Sharing createFromParcel(Parcel in) {
            return new Sharing(in);
        }

        public Sharing[] newArray(int size) {
            return new Sharing[size];
        }
    };

}
