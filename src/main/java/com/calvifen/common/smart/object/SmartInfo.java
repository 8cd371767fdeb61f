package com.calvifen.common.smart.object;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * This class defines all the smart information needed to call the Smart adserver API<br/>
 * It implements Parcelable and Serializable interfaces to persist the information when necessary.
 */
public class SmartInfo implements Parcelable, Serializable{

    /**
     * The SerialVersionUID
     */
    private static final long serialVersionUID = 5985700130964364738L;

    /**
     * These strings are passed unchanged to the ad request. For wake-up interstitials,
     * pageIdWakeUp replaces pageId.
     */
    private String name;
    private String target;
    private String pageIdWakeUp;
    private String pageId;

    /**
     * The smart siteId
     */
    private int siteId;

    /**
     * The smart networkId
     */
    private int networkId;

    /**
     * The application capping, for the interstitial
     */
    private int capping;

    /**
     * Format ids, each passed as the format of its own ad request. They are zero unless set.
     */
    private int formatTop;
    private int formatPreroll;
    private int formatPostroll;
    private int formatSwipe;
    private int formatInterstitial;
    private int formatCenter;
    private int formatBottom;
    private int formatPap;
    private int formatAnalytics;
    private int formatNative1;
    private int formatNative2;
    /**
     * Default format id for the Netmetrix request. The copy constructor keeps it, and only
     * setFormatNetmetrix replaces it.
     */
    private int formatNetmetrix = 22884;

    /**
     * Localisation data
     */
    private transient Location location;

    /**
     * Default constructor
     */
    public SmartInfo() {

    }

    /**
     * Construct a SmartInfo for a parcel
     *
     * @param parcel the parcel
     */
    private SmartInfo(Parcel parcel) {
        super();

        // Reads must follow writeToParcel field for field and type for type. Reordering either
        // side shifts every later value.
        name = parcel.readString();
        target = parcel.readString();
        pageIdWakeUp = parcel.readString();
        pageId = parcel.readString();
        networkId = parcel.readInt();
        siteId = parcel.readInt();
        capping = parcel.readInt();

        formatTop = parcel.readInt();
        formatPreroll = parcel.readInt();
        formatPostroll = parcel.readInt();
        formatSwipe = parcel.readInt();
        formatInterstitial = parcel.readInt();
        formatCenter = parcel.readInt();
        formatBottom = parcel.readInt();
        formatPap = parcel.readInt();
        formatAnalytics = parcel.readInt();
        formatNative1 = parcel.readInt();
        formatNative2 = parcel.readInt();
        formatNetmetrix = parcel.readInt();
        location = parcel.readParcelable(Location.class.getClassLoader());
    }
    /**
     * A field-by-field copy, so a caller can change the copy (its pageId, for example) without
     * touching the source.
     */
    public SmartInfo(SmartInfo smartInfo) {
        capping = smartInfo.getCapping();

        name = smartInfo.getName();
        target = smartInfo.getTarget();
        pageIdWakeUp = smartInfo.getPageIdWakeUp();
        pageId = smartInfo.getPageId();
        networkId = smartInfo.getNetworkId();
        siteId = smartInfo.getSiteId();
        capping = smartInfo.getCapping();

        formatTop = smartInfo.getFormatTop();
        formatPreroll = smartInfo.getFormatPreroll();
        formatPostroll = smartInfo.getFormatPostroll();
        formatSwipe = smartInfo.getFormatSwipe();
        formatInterstitial = smartInfo.getFormatInterstitial();
        formatCenter = smartInfo.getFormatCenter();
        formatBottom = smartInfo.getFormatBottom();
        formatPap = smartInfo.getFormatPap();
        formatAnalytics = smartInfo.getFormatAnalytics();
        formatNative1 = smartInfo.getFormatNative1();
        formatNative2 = smartInfo.getFormatNative2();
        formatNetmetrix = smartInfo.getFormatNetmetrix();

        if(smartInfo.getLocation()!=null) {
            // The location is copied into a new object, so later changes to either Location don't
            // reach the other. A null location stays null.
            location = new Location(smartInfo.getLocation());
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the contract read back by the parcel constructor.
        parcel.writeString(name);
        parcel.writeString(target);
        parcel.writeString(pageIdWakeUp);
        parcel.writeString(pageId);
        parcel.writeInt(networkId);
        parcel.writeInt(siteId);
        parcel.writeInt(capping);

        parcel.writeInt(formatTop);
        parcel.writeInt(formatPreroll);
        parcel.writeInt(formatPostroll);
        parcel.writeInt(formatSwipe);
        parcel.writeInt(formatInterstitial);
        parcel.writeInt(formatCenter);
        parcel.writeInt(formatBottom);
        parcel.writeInt(formatPap);
        parcel.writeInt(formatAnalytics);
        parcel.writeInt(formatNative1);
        parcel.writeInt(formatNative2);
        parcel.writeInt(formatNetmetrix);
        parcel.writeParcelable(location, flags);
    }

    /**
     * Required by Parcelable to rebuild instances from a parcel.
     */
    public static final Creator<SmartInfo> CREATOR = new Creator<SmartInfo>() {
        @Override
        public SmartInfo createFromParcel(Parcel parcel) {
            return new SmartInfo(parcel);
        }

        @Override
        public SmartInfo[] newArray(int i) {
            return new SmartInfo[i];
        }
    };

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the target
     */
    public String getTarget() {
        return target;
    }

    /**
     * @param target the target sto set
     */
    public void setTarget(String target) {
        this.target = target;
    }


    /**
     * @return the pageIdWakeUp
     */
    public String getPageIdWakeUp() {
        return pageIdWakeUp;
    }

    /**
     * @param pageIdWakeUp the pageIdWakeUp to set
     */
    public void setPageIdWakeUp(String pageIdWakeUp) {
        this.pageIdWakeUp = pageIdWakeUp;
    }

    /**
     * @return the pageId
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * @param pageId the pageId to set
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * @return the siteID
     */
    public int getSiteId() {
        return siteId;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * @return the networkID
     */
    public int getNetworkId() {
        return networkId;
    }

    /**
     * @param networkId the networkId to set
     */
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * @return the capping
     */
    public int getCapping() {
        return capping;
    }

    /**
     * @param capping the capping to set
     */
    public void setCapping(int capping) {
        this.capping = capping;
    }

    public int getFormatAnalytics() {
        return formatAnalytics;
    }

    public void setFormatAnalytics(int formatAnalytics) {
        this.formatAnalytics = formatAnalytics;
    }

    /**
     * @return the formatPreroll
     */
    public int getFormatPreroll() {
        return formatPreroll;
    }

    /**
     * @param formatPreroll the formatPreroll to set
     */
    public void setFormatPreroll(int formatPreroll) {
        this.formatPreroll = formatPreroll;
    }

    /**
     * @return the formatPostroll
     */
    public int getFormatPostroll() {
        return formatPostroll;
    }

    /**
     * @param formatPostroll the formatPostroll to set
     */
    public void setFormatPostroll(int formatPostroll) {
        this.formatPostroll = formatPostroll;
    }

    /**
     * @return the formatTop
     */
    public int getFormatTop() {
        return formatTop;
    }

    /**
     * @param formatTop the formatTop to set
     */
    public void setFormatTop(int formatTop) {
        this.formatTop = formatTop;
    }

    /**
     * @return the formatSwipe
     */
    public int getFormatSwipe() {
        return formatSwipe;
    }

    /**
     * @param formatSwipe the formatSwipe to set
     */
    public void setFormatSwipe(int formatSwipe) {
        this.formatSwipe = formatSwipe;
    }

    /**
     * @return the formatInterstitial
     */
    public int getFormatInterstitial() {
        return formatInterstitial;
    }

    /**
     * @param formatInterstitial the formatInterstitial to set
     */
    public void setFormatInterstitial(int formatInterstitial) {
        this.formatInterstitial = formatInterstitial;
    }

    /**
     * @return the formatCenter
     */
    public int getFormatCenter() {
        return formatCenter;
    }

    /**
     * @param formatCenter the formatCenter to set
     */
    public void setFormatCenter(int formatCenter) {
        this.formatCenter = formatCenter;
    }

    /**
     * @return the formatBottom
     */
    public int getFormatBottom() {
        return formatBottom;
    }

    /**
     * @param formatBottom the formatBottom to set
     */
    public void setFormatBottom(int formatBottom) {
        this.formatBottom = formatBottom;
    }

    /**
     * @return the formatPap
     */
    public int getFormatPap() {
        return formatPap;
    }

    /**
     * @param formatPap the formatPap to set
     */
    public void setFormatPap(int formatPap) {
        this.formatPap = formatPap;
    }

    /**
     * @return the formatNative1
     */
    public int getFormatNative1() {
        return formatNative1;
    }

    /**
     * @param formatNative1 the formatNative1 to set
     */
    public void setFormatNative1(int formatNative1) {
        this.formatNative1 = formatNative1;
    }

    /**
     * @return the formatNative2
     */
    public int getFormatNative2() {
        return formatNative2;
    }

    /**
     * @param formatNative2 the formatNative2 to set
     */
    public void setFormatNative2(int formatNative2) {
        this.formatNative2 = formatNative2;
    }

    /**
     * @return the formatNetmetrix
     */
    public int getFormatNetmetrix() {
        return formatNetmetrix;
    }

    /**
     * @param formatNetmetrix the formatNetmetrix to set
     */
    public void setFormatNetmetrix(int formatNetmetrix) {
        this.formatNetmetrix = formatNetmetrix;
    }


    /**
     * @return the location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(Location location) {
        // Stored as given, not copied. Only the copy constructor copies it.
        this.location = location;
    }
}
