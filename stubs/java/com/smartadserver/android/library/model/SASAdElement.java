// Stand-in for the Smart AdServer Android SDK, old 6.x API (closed SDK): the placement an ad was loaded for.
package com.smartadserver.android.library.model;

public class SASAdElement {
	private final int siteId;
	private final String pageId;
	private final int formatId;
	private final String target;

	public SASAdElement(int siteId, String pageId, int formatId, String target) {
		this.siteId = siteId;
		this.pageId = pageId;
		this.formatId = formatId;
		this.target = target;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getPageId() {
		return pageId;
	}

	public int getFormatId() {
		return formatId;
	}

	public String getTarget() {
		return target;
	}
}
