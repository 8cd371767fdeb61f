/*
 * Represents an account holder. A User is built from a web service JSON object or from a pseudo
 * and password, enriched from a social network profile map, saved by the ORM with the pseudo as
 * primary key, and passed between components as a Parcelable. writeToParcel and the private Parcel
 * constructor share a fixed field order, and the nullable strings pseudo, password, address, city,
 * postal code and guid each carry a presence byte before their value. equals accepts a match on
 * pseudo, Facebook id or guid, which is why hashCode returns a constant. getUserIdHash passes the
 * guid and a fixed key phrase to EncryptHelper.hmacSha1.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.base.helper.EncryptHelper;
import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@DatabaseTable
public class User implements Parcelable, Serializable {

    /**
     * Key phrase passed along with the guid to EncryptHelper.hmacSha1 in getUserIdHash.
     */
    public static final String ENCRYPT_PHRASE_USER_HASH = "USER_HASH_KEY_PLACEHOLDER";

    public static final String DATABASE_FIELD_NAME_ID = "user_pseudo";

    public static final String WS_KEY_USER_LOGIN = "login";
    public static final String WS_KEY_USER_PASSWORD = "password";
    public static final String WS_KEY_USER_EMAIL = "email";
    public static final String WS_KEY_USER_FIRST_NAME = "firstName";
    public static final String WS_KEY_USER_LAST_NAME = "lastName";
    public static final String WS_KEY_USER_GENDER = "gender";
    public static final String WS_KEY_USER_ADDRESS = "address";
    public static final String WS_KEY_USER_CITY = "city";
    public static final String WS_KEY_USER_POSTAL_CODE = "postalCode";
    public static final String WS_KEY_USER_COUNTRY_CODE = "countryCode";
    public static final String WS_KEY_USER_BIRTHDATE    = "birthDate";
    public static final String WS_KEY_USER_NB_CHILDREN  = "nbChildrens";
    public static final String WS_KEY_USER_OPTIN        = "isOptin";
    public static final String WS_KEY_USER_GUID         = "guid";
    public static final String WS_KEY_USER_FACEBOOK_ID  = "facebookId";
    public static final String WS_KEY_USER_GOOGLE_PLUS_ID   = "googlePlusId";

    public static final Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /** ID de version de la classe utilisé pour la serialisation de l'objet */
    private static final long serialVersionUID = -5152532914871109518L;

    /**
     * Source-only marker whose constants are the codes held in the int gender field: 1 and 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gender {
        int GENDER_GENTLEMAN = 1;
        int GENDER_LADY = 2;
    }

    /**
     * Primary key of the table; the JSON constructor fills it from the "login" key.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, id = true, canBeNull = false)
    private String pseudo;

    @DatabaseField
    private String password;

    @DatabaseField
    private String email;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String pictureUri;

    @DatabaseField
    private String address;

    @DatabaseField
    private String city;

    @DatabaseField
    private String countryCode;

    @DatabaseField
    private String postalCode;

    @DatabaseField
    private String guid;

    @DatabaseField
    private Date birthday;

    /**
     * Foreign collections filled by the ORM from child rows that reference this user; none of them
     * is written to a parcel.
     */
    @ForeignCollectionField
    private Collection<Recipe> recipes;

    @ForeignCollectionField
    private Collection<Video> videos;

    @ForeignCollectionField
    private Collection<Home> homes;

    /**
     * Not annotated, so the ORM neither stores nor loads it; it changes only through
     * setCategories.
     */
    private Collection<Category> categories;

    /**
     * No JSON, profile or setter path assigns it; besides this default it is set only by the
     * Parcel constructor.
     */
    @DatabaseField
    private boolean userFacebook = false;

    @DatabaseField
    private long idFacebook       = 0;

    @DatabaseField
    private long idGooglePlus     = 0;

    @DatabaseField
    private boolean optin;

    /**
     * The column name keeps the web service spelling "nbChildrens".
     */
    @DatabaseField(columnName = "nbChildrens")
    private int nbChildren;

    @DatabaseField
    private int gender;

    /**
     * Constructeur par défaut, nécessaire à la construction de l'objet objet par l'ORM.
     */
    User() {}

    /**
     * Constructeur d'un objet User à partir d'un objet {@link org.json.JSONObject}
     * représentant les informations de cet objet.
     * @param jsonObject object json représentant les informations d'une version de la classe User
     */
    public User(JSONObject jsonObject) {
        if(jsonObject != null) {
            this.pseudo = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_LOGIN);
            this.password = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_PASSWORD);
            this.email = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_EMAIL);
            this.firstName = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_FIRST_NAME);
            this.lastName = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_LAST_NAME);
            // Only 1 maps to GENDER_GENTLEMAN; any other value, such as 0 or 3, becomes
            // GENDER_LADY.
            this.gender = (JsonHelper.getJSONInt(jsonObject, WS_KEY_USER_GENDER) == 1) ? Gender.GENDER_GENTLEMAN : Gender.GENDER_LADY;
            this.address = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_ADDRESS);
            this.city = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_CITY);
            this.countryCode = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_COUNTRY_CODE);
            this.postalCode = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_POSTAL_CODE);
            this.birthday = JsonHelper.getJSONDate(jsonObject, WS_KEY_USER_BIRTHDATE);
            this.nbChildren = JsonHelper.getJSONInt(jsonObject, WS_KEY_USER_NB_CHILDREN);
            // The explicit false default applies when "isOptin" is absent.
            this.optin = JsonHelper.getJSONBoolean(jsonObject, WS_KEY_USER_OPTIN, false);
            this.guid = JsonHelper.getJSONString(jsonObject, WS_KEY_USER_GUID);
            // Both ids are read as long, and a missing key gives 0.
            this.idFacebook = JsonHelper.getJSONLong(jsonObject, WS_KEY_USER_FACEBOOK_ID);
            this.idGooglePlus = JsonHelper.getJSONLong(jsonObject, WS_KEY_USER_GOOGLE_PLUS_ID);
        }
    }

    /**
     * Leaves every other field at its default, for example gender 0, which matches neither Gender
     * constant.
     */
    public User(String pseudo, String pass) {
        this.pseudo = pseudo;
        this.password = pass;
    }

    /**
     * Merges a social network profile into this user: each non-empty entry replaces the matching
     * field, while empty or absent entries keep the old value. networkId selects which id field
     * receives the "social_netword_id" entry, and any network id other than 2 or 3 updates no id
     * at all.
     */
    public void updateWithInfo(HashMap<String, String> userDataMap, int networkId) {
        if(userDataMap != null) {

            String familyName = userDataMap.get("family_name");
            if (!TextUtils.isEmpty(familyName)) {
                this.lastName = familyName;
            }

            String firstName = userDataMap.get("first_name");
            if (!TextUtils.isEmpty(firstName)) {
                this.firstName = firstName;
            }

            // Besides setPictureUri and the parcel, this entry is the only source for pictureUri.
            String picture = userDataMap.get("picture");
            if (!TextUtils.isEmpty(picture)) {
                this.pictureUri = picture;
            }

            String gender = userDataMap.get("gender");
            if (!TextUtils.isEmpty(gender)) {
                // Any non-empty value other than "male" in any letter case, for example "female",
                // gives GENDER_LADY.
                this.gender = (gender.equalsIgnoreCase("male")) ? User.Gender.GENDER_GENTLEMAN : User.Gender.GENDER_LADY;
            }

            String idNetwork = userDataMap.get("social_netword_id");
            if (!TextUtils.isEmpty(idNetwork)) {
                // 2 : Facebook, 3 : Google+
                switch (networkId) {
                    case 2:
                        // Long.valueOf throws NumberFormatException for text such as "123.0" or
                        // "1.23E3", and that exception leaves this method.
                        this.idFacebook = Long.valueOf(idNetwork);
                        break;
                    case 3:
                        // Parsing through Double accepts decimal and exponent forms and truncates
                        // the result: "1.234E3" gives 1234 and "12.9" gives 12. Ids above 2^53 can
                        // lose precision in the double.
                        this.idGooglePlus = Double.valueOf(idNetwork).longValue();
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(firstName)) {
                    this.firstName = firstName;
                }
            }
        }
    }

    /**
     * Constructeur privé nécessaire à la création d'un objet User depuis un parcel
     * @param parcel Parcel contenant les données de l'objet
     */
    private User(Parcel parcel) {
        // Reads must follow writeToParcel exactly, because a change to one side without the other
        // shifts every later field.
        this.optin = parcel.readByte() != 0;
        this.userFacebook = parcel.readByte() != 0;
        this.nbChildren = parcel.readInt();
        // Gender is rebuilt rather than copied, so a stored 0 comes back as GENDER_LADY.
        this.gender = (parcel.readInt() == 1) ? Gender.GENDER_GENTLEMAN : Gender.GENDER_LADY;
        this.idFacebook = parcel.readLong();
        this.idGooglePlus = parcel.readLong();
        // A presence byte precedes each string that uses one; the string is read only when the
        // byte is non-zero, and the field stays null otherwise.
        boolean hasPseudo = parcel.readByte() != 0;
        if(hasPseudo) {
            this.pseudo = parcel.readString();
        }
        boolean hasPassword = parcel.readByte() != 0;
        if(hasPassword) {
            this.password = parcel.readString();
        }
        this.email = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.pictureUri = parcel.readString();
        boolean hasAddress = parcel.readByte() != 0;
        if(hasAddress) {
            this.address = parcel.readString();
        }
        boolean hasCity = parcel.readByte() != 0;
        if(hasCity) {
            this.city = parcel.readString();
        }
        this.countryCode = parcel.readString();
        boolean hasPostalCode = parcel.readByte() != 0;
        if(hasPostalCode) {
            this.postalCode = parcel.readString();
        }
        boolean hasGuid = parcel.readByte() != 0;
        if(hasGuid) {
            this.guid = parcel.readString();
        }
        // The birthday is written last with writeSerializable, so it is read back last with
        // readSerializable and cast to Date.
        this.birthday = (Date) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte)(this.optin ? 1 : 0));
        parcel.writeByte((byte)(this.userFacebook ? 1 : 0));
        parcel.writeInt(this.nbChildren);
        parcel.writeInt(this.gender);
        parcel.writeLong(this.idFacebook);
        parcel.writeLong(this.idGooglePlus);
        // Presence flag first, then the value only when it is non-null, matching the reads in the
        // Parcel constructor.
        parcel.writeByte((byte)((this.pseudo != null) ? 1 : 0));
        if(this.pseudo != null) {
            parcel.writeString(this.pseudo);
        }
        parcel.writeByte((byte)((this.password != null) ? 1 : 0));
        if(this.password != null) {
            parcel.writeString(this.password);
        }
        // These strings have no presence byte, so the Parcel constructor reads them directly at
        // the same position.
        parcel.writeString(this.email);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.pictureUri);
        parcel.writeByte((byte)((this.address != null) ? 1 : 0));
        if(this.address != null) {
            parcel.writeString(this.address);
        }
        parcel.writeByte((byte)((this.city != null) ? 1 : 0));
        if(this.city != null) {
            parcel.writeString(this.city);
        }
        parcel.writeString(this.countryCode);
        parcel.writeByte((byte)((this.postalCode != null) ? 1 : 0));
        if(this.postalCode != null) {
            parcel.writeString(this.postalCode);
        }
        parcel.writeByte((byte)((this.guid != null) ? 1 : 0));
        if(this.guid != null) {
            parcel.writeString(this.guid);
        }
        parcel.writeSerializable(this.birthday);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public String toString() {
        return "User{" +
                "guid='" + guid + '\'' +
                ", pseudo='" + pseudo + '\'' +
                '}';
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof User)) return false;

        User user = (User) o;

        // Match rules in order: the same non-empty pseudo, then the same non-zero Facebook id,
        // then the same non-empty guid; one match is enough. Two users with idFacebook 0 and no
        // pseudo or guid compare unequal.
        if (!TextUtils.isEmpty(this.pseudo) && this.pseudo.equals(user.pseudo)) return true;
        if ((this.idFacebook != 0) && (this.idFacebook == user.idFacebook)) return true;

        return !TextUtils.isEmpty(this.guid) && this.guid.equals(user.guid);
    }

    @Override
    public int hashCode() {
        // equals matches users on any one shared identifier, so two equal users may have no
        // field in common: every user has the same hash, as equal objects must.
        return 0;
    }

    /** Getters / Setters **/

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Collection<Recipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(Collection<Recipe> recipes) {
        this.recipes = recipes;
    }

    public Collection<Category> getCategories() {
        return categories;
    }

    public void setCategories(Collection<Category> categories) {
        this.categories = categories;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getGuid() {
        return guid;
    }

    public long getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(long idFacebook) {
        this.idFacebook = idFacebook;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getNbChildren() {
        return nbChildren;
    }

    public void setNbChildren(int nbChildren) {
        this.nbChildren = nbChildren;
    }

    public boolean isOptin() {
        return optin;
    }

    public void setOptin(boolean optin) {
        this.optin = optin;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @SuppressWarnings("unused")
    public Date getBirthday() {
        return birthday;
    }

    @SuppressWarnings("unused")
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @SuppressWarnings("unused")
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getIdGooglePlus() {
        return idGooglePlus;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    /**
     * Returns null when guid is null or when the hash call throws, since the exception is dropped;
     * callers have to handle a null result.
     */
    public String getUserIdHash() {
        String retour = null;
        if (this.guid != null) {
            try {
                retour = EncryptHelper.hmacSha1(this.guid, ENCRYPT_PHRASE_USER_HASH);
            } catch (Exception e) { }
        }
        return retour;
    }
}
