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

    public void setSBColors(int... colors) {
        sbColors = colors;
    }
}
