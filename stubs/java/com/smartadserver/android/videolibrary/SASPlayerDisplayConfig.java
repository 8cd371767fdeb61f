// Stand-in for the Smart AdServer video library (closed SDK): the texts the player shows around its ads.
package com.smartadserver.android.videolibrary;

public class SASPlayerDisplayConfig {
	public String infoButtonLabel;
	public final String infoLabel;
	public final String prerollCountdownLabel;
	public final String midrollCountdownLabel;
	public final String postrollCountdownLabel;
	public final String skipLabel;
	public final String skipCountdownLabel;

	public SASPlayerDisplayConfig(String infoLabel, String prerollCountdownLabel, String midrollCountdownLabel,
			String postrollCountdownLabel, String skipLabel, String skipCountdownLabel) {
		this.infoLabel = infoLabel;
		this.prerollCountdownLabel = prerollCountdownLabel;
		this.midrollCountdownLabel = midrollCountdownLabel;
		this.postrollCountdownLabel = postrollCountdownLabel;
		this.skipLabel = skipLabel;
		this.skipCountdownLabel = skipCountdownLabel;
	}
}
