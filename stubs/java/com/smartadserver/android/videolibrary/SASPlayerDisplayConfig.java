// Stand-in for the Smart AdServer video SDK (closed): labels and colours of the ad overlay.
package com.smartadserver.android.videolibrary;

public class SASPlayerDisplayConfig {
    public String prerollMessageLabel;
    public String midrollMessageLabel;
    public String postrollMessageLabel;
    public String skipButtonLabel;
    public String skipMessageLabel;
    public String infoButtonLabel;
    public int[] sbColors;

    public SASPlayerDisplayConfig() {
    }

    /** The old form: the info, countdown and skip labels. */
    public SASPlayerDisplayConfig(String infoLabel, String prerollMessageLabel, String midrollMessageLabel,
            String postrollMessageLabel, String skipButtonLabel, String skipMessageLabel) {
        this.prerollMessageLabel = prerollMessageLabel;
        this.midrollMessageLabel = midrollMessageLabel;
        this.postrollMessageLabel = postrollMessageLabel;
        this.skipButtonLabel = skipButtonLabel;
        this.skipMessageLabel = skipMessageLabel;
    }

    public void setSBColors(int... colors) {
        sbColors = colors;
    }
}
