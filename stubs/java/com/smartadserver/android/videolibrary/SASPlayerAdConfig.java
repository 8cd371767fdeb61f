// Stand-in for the Smart AdServer video library (closed SDK): the placement of a video's pre-roll and post-roll ads.
package com.smartadserver.android.videolibrary;

public class SASPlayerAdConfig {
	public final int networkId;
	public final int siteId;
	public final String pageId;
	public final int prerollFormatId;
	public final int midrollFormatId;
	public final int midrollInterval;
	public final int postrollFormatId;
	public final String target;

	public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId,
			int midrollInterval, int postrollFormatId, String target) {
		this.networkId = networkId;
		this.siteId = siteId;
		this.pageId = pageId;
		this.prerollFormatId = prerollFormatId;
		this.midrollFormatId = midrollFormatId;
		this.midrollInterval = midrollInterval;
		this.postrollFormatId = postrollFormatId;
		this.target = target;
	}
}
