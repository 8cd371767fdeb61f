package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class contained all info about Home page
 *
 * A Home is a suggestion of what the current home screen will display.
 * It can be a recipe or some extra content.
 *
 */
@DatabaseTable
public class Home implements Parcelable, Serializable {

    /** Serial version used by Java Serializable  */
    private static final long serialVersionUID = -6002139439627272273L;

    /** Home ws Json key for string type */
    public static final String WS_KEY_RECIPE_TYPE = "type";
    /** Home ws json key for string headerTitle */
    public static final String WS_KEY_RECIPE_HEADER_TITLE = "headerTitle";
    /** Home ws Json key for string title */
    public static final String WS_KEY_RECIPE_TITLE = "title";
    /** Home ws Json key for string subTitle for recipe extras*/
    public static final String WS_KEY_RECIPE_SUB_TITLE = "subTitle";
    /** Home ws Json key for string brand for recipe */
    public static final String WS_KEY_RECIPE_BRAND = "brand";
    /** Home ws Json key for int format for recipe extras */
    public static final String WS_KEY_RECIPE_FORMAT = "format";
    /** Home ws Json key for Json array pictures for recipe extras*/
    public static final String WS_KEY_RECIPE_PICTURES = "pictures";
    /** Home ws Json key for Json object deeplink for recipe extras*/
    public static final String WS_KEY_RECIPE_DEEPLINK = "deeplink";
    /** Home ws Json key for deeplink parameters */
    public static final String WS_KEY_RECIPE_PARAMETERS = "parameters";
    /** Home ws Json key for deeplink scheme name */
    public static final String WS_KEY_RECIPE_SCHEME = "scheme";
    /** Home ws Json key for deeplink key name */
    public static final String WS_KEY_RECIPE_KEY = "key";
    /** Home ws Json key for deeplink value */
    public static final String WS_KEY_RECIPE_VALUE = "value";
    /** Home ws Json key for order */
    public static final String WS_KEY_RECIPE_ORDER = "order";

    /*   Object info  */

    @Retention(RetentionPolicy.SOURCE)
    public @interface HomeType {
        /** constant used for  home*/
        String HOME_TYPE_HOME = "home";
        /** constant used for  video recipe display*/
        String HOME_TYPE_VIDEO = "video";
        /** constant used for  deal display*/
        String HOME_TYPE_DEAL = "deal";
        /** constant used for  Marmiton recipe display*/
        String HOME_TYPE_RECIPE = "recipe";
        /** constant used for external links */
        String HOME_TYPE_EXTERNAL = "external";
        /** constant used for selection display */
        String HOME_TYPE_SELECTION = "selection";
        /** constant used for link open in lite web view  */
        String HOME_TYPE_LITE_WEBVIEW = "lite_webview";
        /** constant used for link open in full screen web view  */
        String HOME_TYPE_FULL_WEBVIEW = "full_webview";

    }

    /**
     * Cell formats sent as the "format" field. The JSON constructor keeps 0, 1, 11 and 12 as they
     * are and maps any other value to HOME_SQUARE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HomeCell {
        int HOME_SMALL = 0;
        int HOME_RECTANGLE = 1;
        int HOME_SQUARE = 2;
        int HOME_SWIPE_MEDIUM = 11;
        int HOME_SWIPE_LARGE = 12;
    }

    /**
     * Field name for ORMlite database to represent the object global unique ID
     */
    public static final String DATABASE_FIELD_NAME_ID = "home_id";
    public static final String DATABASE_FIELD_NAME_TYPE = "type";
    /**
     * Field name for ORMLite database to represent foreign link to User
     */
    public static final String DATABASE_FOREIGN_USER_FIELD_NAME = "user";
    /**
     * Field name for ORMLite database to represent foreign link to Home.
     */
    public static final String DATABASE_FOREIGN_FIELD_NAME = "home";
    /* Field name for ORMLite database to keep track of user login filter*/
    public static final String DATABASE_FIELD_NAME_USER = "user";
    /* Field name for ORMLite database to keep track of id of item*/
    public static final String DATABASE_FIELD_NAME_DEEPLINK_ID = "deeplink_id";


    /**  Home Global unique ID  */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, canBeNull = false, id = true)
    private String deeplink;


    /** ID of home item built from deeplink id **/
    @DatabaseField(columnName = DATABASE_FIELD_NAME_DEEPLINK_ID)
    private String id;

    /** User linked to this Home */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_USER, foreign = true, foreignColumnName = "user_pseudo")
    private User user;

    /** Home type, see {@link HomeType} */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_TYPE)
    private String type;

    /** Recipe title*/
    @DatabaseField
    private String headerTitle;

    /** Recipe name*/
    @DatabaseField
    private String title;

    @DatabaseField
    private String subTitle;
    /** Recipe brand*/
    @DatabaseField
    private String brand;

    /** Cell format, see {@link HomeCell} */
    @DatabaseField
    private int format;

    /** Order for list retrieve from database */
    @DatabaseField
    private int order;

    /** Tells if the logged user (if any) has this recipe favoriteObject */
    @DatabaseField
    private boolean favorite = false;

    /** Pictures array from ws */
    @ForeignCollectionField
    private Collection<Picture> pictures;

    /* ********************* CONSTRUCTORS ********************* */
    /* ******************************************************** */

    /**
     * No-arg constructor for ORMLite database library
     */
    Home() {
    }

    /**
     * Constructor use with Json from marmiton web service
     *
     * @param jsonHome home part to convert to Java object
     */
    public Home(JSONObject jsonHome) {
        if (jsonHome != null) {
            headerTitle = JsonHelper.getJSONString(jsonHome, WS_KEY_RECIPE_HEADER_TITLE);
            title = JsonHelper.getJSONString(jsonHome, WS_KEY_RECIPE_TITLE);
            subTitle = JsonHelper.getJSONString(jsonHome, WS_KEY_RECIPE_SUB_TITLE);
            brand = JsonHelper.getJSONString(jsonHome, WS_KEY_RECIPE_BRAND);

            // Only the listed values are kept. Any other number read from "format", including
            // HOME_SQUARE itself, becomes HOME_SQUARE.
            switch (JsonHelper.getJSONInt(jsonHome, WS_KEY_RECIPE_FORMAT)){
                case HomeCell.HOME_SMALL: {
                    format = HomeCell.HOME_SMALL;
                    break;
                }
                case HomeCell.HOME_RECTANGLE: {
                    format = HomeCell.HOME_RECTANGLE;
                    break;
                }
                case HomeCell.HOME_SWIPE_MEDIUM: {
                    format = HomeCell.HOME_SWIPE_MEDIUM;
                    break;
                }
                case HomeCell.HOME_SWIPE_LARGE: {
                    format = HomeCell.HOME_SWIPE_LARGE;
                    break;
                }
                default: {
                    format = HomeCell.HOME_SQUARE;
                }
            }

            // Stored so that a list loaded from the database can be put back in the web service
            // order.
            order = JsonHelper.getJSONInt(jsonHome, WS_KEY_RECIPE_ORDER);

            // The whole array goes to a single Picture, so pictures holds at most one element. A
            // missing, null or empty array leaves pictures null. A JSON error here is caught so
            // that type and deeplink are still parsed.
            try {
                if (jsonHome.has(WS_KEY_RECIPE_PICTURES) && !jsonHome.isNull(WS_KEY_RECIPE_PICTURES)) {
                    JSONArray jsonPictureArray = jsonHome.getJSONArray(WS_KEY_RECIPE_PICTURES);
                    if (jsonPictureArray.length() > 0) {
                        pictures = new ArrayList<Picture>();
                        Picture newPicture = new Picture(jsonPictureArray);
                        pictures.add(newPicture);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // type and deeplink share one try block. If the deeplink object is missing, the
            // exception skips the rest, so deeplink and id stay null. type keeps whatever was read
            // first.
            try{
                type = JsonHelper.getJSONString(jsonHome, WS_KEY_RECIPE_TYPE);

                JSONObject jsonDeeplinkObject = jsonHome.getJSONObject(WS_KEY_RECIPE_DEEPLINK);
                String scheme =  JsonHelper.getJSONString(jsonDeeplinkObject, WS_KEY_RECIPE_SCHEME);

                String args = "";
                JSONArray jsonParametersArray = jsonDeeplinkObject.optJSONArray(WS_KEY_RECIPE_PARAMETERS);
                if(jsonParametersArray != null){

                    int len = jsonParametersArray.length();
                    for (int i = 0; i < len; i++){
                        // Each pair holds at least "=", so args is non-empty after the first pair.
                        // A separator is therefore added before every pair except the first.
                        if (!TextUtils.isEmpty(args)) {
                            args += "&";
                        }

                        String name = "";
                        String value = "";

                        JSONObject jsonParameterObject = jsonParametersArray.getJSONObject(i);

                        name =   JsonHelper.getJSONString(jsonParameterObject, WS_KEY_RECIPE_KEY);
                        value =   JsonHelper.getJSONString(jsonParameterObject, WS_KEY_RECIPE_VALUE);

                        // The parameter named "id" also becomes the item id. If several parameters
                        // are named "id", the last one wins.
                        if (name != null && name.equals("id")) {
                            id = value;
                        }
                        args += name + "=" + value;
                    }
                }

                // The deeplink is the primary key and the basis of equals and hashCode. Two
                // entries with the same scheme and parameters are the same Home.
                deeplink = "marmiton://" + scheme;
                if (!TextUtils.isEmpty(args)) {
                    deeplink += "?";
                    deeplink += args;
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * private Constructor to instantiate Home from Parcel.
     * @param in to retrieve Object information from
     */
    private Home(Parcel in) {

        // retrieve classVariables from Parcel
        this.type = in.readString();
        // Fields are read in exactly the order writeToParcel writes them. Any change must be made
        // on both sides.
        this.deeplink = in.readString();
        this.headerTitle = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.brand = in.readString();
        this.id = in.readString();

        // Only HOME_SMALL, HOME_RECTANGLE, HOME_SWIPE_MEDIUM and HOME_SWIPE_LARGE are kept here.
        // Every other parceled value becomes HOME_SQUARE.
        switch (in.readInt()){
            case HomeCell.HOME_SMALL: {
                this.format = HomeCell.HOME_SMALL;
                break;
            }
            case HomeCell.HOME_RECTANGLE: {
                this.format = HomeCell.HOME_RECTANGLE;
                break;
            }
            case HomeCell.HOME_SWIPE_MEDIUM: {
                this.format = HomeCell.HOME_SWIPE_MEDIUM;
                break;
            }
            case HomeCell.HOME_SWIPE_LARGE: {
                this.format = HomeCell.HOME_SWIPE_LARGE;
                break;
            }
            default: {
                this.format = HomeCell.HOME_SQUARE;
            }
        }

        this.order = in.readInt();
        this.favorite = (in.readByte() != 0);

        // pictures are parceled as an ArrayList, preceded by a presence flag
        if (in.readByte() != 0) {
            // Read only when the flag is set, matching the flag written in writeToParcel. With no
            // flag, pictures stays null.
            this.pictures = in.readArrayList(Picture.class.getClassLoader());
        }
    }

    public static final Creator<Home> CREATOR = new Creator<Home>() {
        public Home createFromParcel(Parcel in) {
            return new Home(in);
        }

        public Home[] newArray(int size) {
            return new Home[size];
        }
    };

    /* *************** Java methods *************** */
    /* ******************************************** */

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the read order of the Parcel constructor. The user link is not part
        // of the parcel.
        parcel.writeString(type);
        parcel.writeString(deeplink);
        parcel.writeString(headerTitle);
        parcel.writeString(title);
        parcel.writeString(subTitle);
        parcel.writeString(brand);
        parcel.writeString(id);
        parcel.writeInt(format);
        parcel.writeInt(order);
        parcel.writeByte((byte) (this.favorite ? 1 : 0));

        // same as for reading object from parcel, see constructor
        if (this.pictures == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
        }

        // list can be null
        if (this.pictures != null) {
            //noinspection unchecked
            parcel.writeList(new ArrayList<Picture>(pictures));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        // Two homes are equal when their deeplinks, which are also their database ids, are equal.
        boolean result = false;

        if (other == this) {
            result = true;
        } else if ((other != null) && (other instanceof Home)) {
            Home homeRecipeCompared = (Home) other;

            result = TextUtils.equals(deeplink, homeRecipeCompared.deeplink);

        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the deeplink, the same field as equals, so equal homes give equal hash codes.
        return deeplink == null ? 0 : deeplink.hashCode();
    }

    public int getFormat() {
        return format;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public Collection<Picture> getPictures() {
        return pictures;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getType() {
        return type;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getId() {
        return id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
