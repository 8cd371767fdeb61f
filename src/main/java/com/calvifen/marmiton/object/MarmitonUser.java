/*
 * Holds a user account's profile fields and moves them between components as a Parcelable or
 * through Java serialization. It can be built from a pseudo and password, from a JSONObject, or
 * from a map keyed like first_name and locale; each constructor fills a different subset of fields
 * and leaves the rest at their defaults. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order, with a presence byte before each field that may be
 * null. In the shown code, birthdayCalendar is set only when a user is read back from a parcel.
 */
package com.calvifen.marmiton.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class MarmitonUser implements Parcelable, Serializable {

    /**
     * The fixed version id keeps earlier serialized instances readable, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5152532914871109518L;

    private boolean optin;
    /**
     * No constructor except the parcel one sets this flag; otherwise it changes only through
     * setUserFacebook.
     */
    private boolean userFacebook = false;
    private int nbChildrens;
    private int gender;
    /**
     * 0 means no Facebook id. The JSON constructor reads it from "idFacebook", and the map
     * constructor parses it from "id".
     */
    private long idFacebook = 0;
    private String pseudo;
    private String email;
    private String firstName;
    private String lastName;
    private String address;
    private String city;
    private String postalCode;
    private String countryCode;
    private String guid;
    private String password;
    private String birthday;
    private String plyceId;

    /**
     * Has no setter and no constructor fills it apart from the parcel one. It travels in a parcel
     * as epoch milliseconds.
     */
    private Calendar birthdayCalendar;

    /**
     * Sets only pseudo and password; every other field keeps its default of null, 0 or false.
     */
    public MarmitonUser(String pseudo, String password) {
        this.pseudo = pseudo;
        this.password = password;
    }

    /**
     * A user as the user web services describe it (GetUser, the Facebook link): pseudo, guid, e-mail, names,
     * address, gender (1 male, 2 female), children count, birthday ("dd/MM/yyyy"), opt-in, Facebook id and the
     * password that the later calls are signed with.
     */
    public MarmitonUser(JSONObject json) {
        // optString with a null fallback leaves absent keys null, so writeToParcel records them as
        // missing through their presence bytes.
        pseudo = json.optString("pseudo", null);
        guid = json.optString("guid", null);
        password = json.optString("password", null);
        email = json.optString("email", null);
        firstName = json.optString("firstName", null);
        lastName = json.optString("lastName", null);
        address = json.optString("address", null);
        city = json.optString("city", null);
        postalCode = json.optString("postalCode", null);
        countryCode = json.optString("countryCode", null);
        // A missing gender or children count becomes 0, a missing optin becomes false, and a
        // missing idFacebook becomes 0.
        gender = json.optInt("gender", 0);
        nbChildrens = json.optInt("nbChildrens", 0);
        birthday = json.optString("birthday", null);
        optin = json.optBoolean("optin", false);
        idFacebook = json.optLong("idFacebook", 0);
        plyceId = json.optString("plyceId", null);
    }

    public MarmitonUser(Map<String, Object> fbValues) {
        this.pseudo = null;
        this.password = null;

        // Values are cast to String, so a non-String value throws ClassCastException. A missing
        // email becomes the empty string, not null.
        email = (String)fbValues.get("email");
        if (email == null){
            email = "";
        }

        firstName = (String)fbValues.get("first_name");
        lastName = (String)fbValues.get("last_name");
        String gen = (String)fbValues.get("gender");
        if (gen == null){
            gen = "male";
        }

        // A missing gender counts as "male". The check ignores case, and any other string gives 2:
        // "MALE" gives 1, and "female" gives 2.
        this.gender = (gen.equalsIgnoreCase("male")) ? 1 : 2;
        this.address = null;
        this.city = null;
        this.countryCode = (String)fbValues.get("locale");
        this.postalCode = null;
        this.nbChildrens = 0;
        this.birthday = null;
        this.optin = false;

        // Long.parseLong throws NumberFormatException when "id" is missing or not numeric, so the
        // map must contain a numeric id string.
        String facebookID = (String)fbValues.get("id");
        this.idFacebook = Long.parseLong(facebookID);
        this.guid = null;
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the primitives first, then the strings. Nullable fields get a 1 or 0 presence byte
     * before their value. email, firstName, lastName and countryCode use writeString directly,
     * because Parcel.writeString itself handles null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (optin ? 1 : 0));
        dest.writeByte((byte) (userFacebook ? 1 : 0));
        dest.writeInt(nbChildrens);
        dest.writeInt(gender);
        dest.writeLong(idFacebook);

        dest.writeByte((byte) (pseudo != null ? 1 : 0));
        if (pseudo != null){
            dest.writeString(pseudo);
        }

        dest.writeByte((byte) (password != null ? 1 : 0));
        if (password != null){
            dest.writeString(password);
        }

        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);

        dest.writeByte((byte) (address != null ? 1 : 0));
        if (address != null){
            dest.writeString(address);
        }

        dest.writeByte((byte) (city != null ? 1 : 0));
        if (city != null){
            dest.writeString(city);
        }

        dest.writeString(countryCode);

        dest.writeByte((byte) (postalCode != null ? 1 : 0));
        if (postalCode != null){
            dest.writeString(postalCode);
        }

        dest.writeByte((byte) (birthday != null ? 1 : 0));
        if (birthday != null){
            dest.writeString(birthday);
        }

        dest.writeByte((byte) (guid != null ? 1 : 0));
        if (guid != null){
            dest.writeString(guid);
        }

        dest.writeByte((byte) (plyceId != null ? 1 : 0));
        if (plyceId != null){
            dest.writeString(plyceId);
        }

        // The calendar is written only as its instant in epoch milliseconds; time zone and other
        // settings are not kept.
        dest.writeByte((byte) (birthdayCalendar != null && birthdayCalendar.getTime() != null ? 1 : 0));
        if (birthdayCalendar != null && birthdayCalendar.getTime() != null){
            dest.writeLong(birthdayCalendar.getTime().getTime());
        }
    }

    /**
     * Must read exactly in writeToParcel's order. A single extra or missing read would shift every
     * later field and corrupt the result.
     */
    private MarmitonUser(final Parcel parcel) {
        this.optin = parcel.readByte() != 0;
        this.userFacebook = parcel.readByte() != 0;
        this.nbChildrens = parcel.readInt();
        this.gender = parcel.readInt();
        this.idFacebook = parcel.readLong();

        boolean nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.pseudo = parcel.readString();
        }

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.password = parcel.readString();
        }

        this.email = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.address = parcel.readString();
        }

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.city = parcel.readString();
        }

        this.countryCode = parcel.readString();

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.postalCode = parcel.readString();
        }

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.birthday = parcel.readString();
        }

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.guid = parcel.readString();
        }

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            this.plyceId = parcel.readString();
        }

        nullCheck = parcel.readByte() != 0;
        if (nullCheck){
            // Calendar.getInstance rebuilds the calendar in the device's default time zone; only
            // the stored instant is restored.
            this.birthdayCalendar = Calendar.getInstance();
            this.birthdayCalendar.setTimeInMillis(parcel.readLong());
        }
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild users and arrays of
     * users from a parcel.
     */
    public static final Creator<MarmitonUser> CREATOR = new Creator<MarmitonUser>() {
        public MarmitonUser createFromParcel(final Parcel in) {
            return new MarmitonUser(in);
        }

        public MarmitonUser[] newArray(final int size) {
            return new MarmitonUser[size];
        }
    };

    public boolean isUserFacebook() {
        return userFacebook;
    }

    public void setUserFacebook(boolean userFacebook) {
        this.userFacebook = userFacebook;
    }

    public long getIdFacebook() {
        return idFacebook;
    }

    public String getPseudo() {
        return pseudo;
    }

    public String getGuid() {
        return guid;
    }

    public boolean isOptin() {
        return optin;
    }

    public int getNbChildrens() {
        return nbChildrens;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public int getGender() {
        return gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNbChildrens(int nbChildrens) {
        this.nbChildrens = nbChildrens;
    }

    public String getPlyceId() {
        return plyceId;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setOptin(boolean optin) {
        this.optin = optin;
    }

    public void setIdFacebook(int idFacebook) {
        this.idFacebook = idFacebook;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Returns the stored Calendar itself, so a caller that changes it also changes this user's
     * value.
     */
    public Calendar getBirthdayCalendar() {
        return birthdayCalendar;
    }
}
