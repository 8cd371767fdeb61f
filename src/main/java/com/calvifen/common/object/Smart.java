package com.calvifen.common.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The ad placement of a page, as the web services send it in "adServer" (site, pages, target and the format of
 * each slot). isMaster tells whether the page's first call is the master call.
 */
public class Smart implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private int siteId;
	private int networkId;
	private String pageId;
	private String pageIdWakeUp;
	private String target;
	private boolean master;
	private int formatTop;
	private int formatCenter;
	private int formatBottom;
	private int formatInterstitial;
	private int formatPreroll;
	private int formatPostroll;
	private int formatSwipe;
	private int formatPap;
	private int formatAnalytics;

	public Smart() {
	}

	public Smart(JSONObject json) {
		if (json != null) {
			siteId = json.optInt("siteId");
			networkId = json.optInt("networkId");
			pageId = json.optString("pageId", null);
			pageIdWakeUp = json.optString("pageIdWakeUp", null);
			target = json.optString("target", "");
			master = json.optBoolean("master", true);
			formatTop = json.optInt("formatTop");
			formatCenter = json.optInt("formatCenter");
			formatBottom = json.optInt("formatBottom");
			formatInterstitial = json.optInt("formatInterstitial");
			formatPreroll = json.optInt("formatPreroll");
			formatPostroll = json.optInt("formatPostroll");
			formatSwipe = json.optInt("formatSwipe");
			formatPap = json.optInt("formatPap");
			formatAnalytics = json.optInt("formatAnalytics");
		}
	}

	protected Smart(Parcel in) {
		siteId = in.readInt();
		networkId = in.readInt();
		pageId = in.readString();
		pageIdWakeUp = in.readString();
		target = in.readString();
		master = in.readInt() != 0;
		formatTop = in.readInt();
		formatCenter = in.readInt();
		formatBottom = in.readInt();
		formatInterstitial = in.readInt();
		formatPreroll = in.readInt();
		formatPostroll = in.readInt();
		formatSwipe = in.readInt();
		formatPap = in.readInt();
		formatAnalytics = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(siteId);
		dest.writeInt(networkId);
		dest.writeString(pageId);
		dest.writeString(pageIdWakeUp);
		dest.writeString(target);
		dest.writeInt(master ? 1 : 0);
		dest.writeInt(formatTop);
		dest.writeInt(formatCenter);
		dest.writeInt(formatBottom);
		dest.writeInt(formatInterstitial);
		dest.writeInt(formatPreroll);
		dest.writeInt(formatPostroll);
		dest.writeInt(formatSwipe);
		dest.writeInt(formatPap);
		dest.writeInt(formatAnalytics);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Smart> CREATOR = new Creator<Smart>() {
		@Override
		public Smart createFromParcel(Parcel in) {
			return new Smart(in);
		}

		@Override
		public Smart[] newArray(int size) {
			return new Smart[size];
		}
	};

	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public int getNetworkId() { return networkId; }
	public void setNetworkId(int networkId) { this.networkId = networkId; }
	public String getPageId() { return pageId; }
	public void setPageId(String pageId) { this.pageId = pageId; }
	public String getPageIdWakeUp() { return pageIdWakeUp; }
	public void setPageIdWakeUp(String pageIdWakeUp) { this.pageIdWakeUp = pageIdWakeUp; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
	public boolean isMaster() { return master; }
	public void setMaster(boolean master) { this.master = master; }
	public int getFormatTop() { return formatTop; }
	public void setFormatTop(int formatTop) { this.formatTop = formatTop; }
	public int getFormatCenter() { return formatCenter; }
	public void setFormatCenter(int formatCenter) { this.formatCenter = formatCenter; }
	public int getFormatBottom() { return formatBottom; }
	public void setFormatBottom(int formatBottom) { this.formatBottom = formatBottom; }
	public int getFormatInterstitial() { return formatInterstitial; }
	public void setFormatInterstitial(int formatInterstitial) { this.formatInterstitial = formatInterstitial; }
	public int getFormatPreroll() { return formatPreroll; }
	public void setFormatPreroll(int formatPreroll) { this.formatPreroll = formatPreroll; }
	public int getFormatPostroll() { return formatPostroll; }
	public void setFormatPostroll(int formatPostroll) { this.formatPostroll = formatPostroll; }
	public int getFormatSwipe() { return formatSwipe; }
	public void setFormatSwipe(int formatSwipe) { this.formatSwipe = formatSwipe; }
	public int getFormatPap() { return formatPap; }
	public void setFormatPap(int formatPap) { this.formatPap = formatPap; }
	public int getFormatAnalytics() { return formatAnalytics; }
	public void setFormatAnalytics(int formatAnalytics) { this.formatAnalytics = formatAnalytics; }
}
