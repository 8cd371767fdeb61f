// Stand-in for Google Mobile Ads / Ad Manager: the Google Mobile Ads banner view.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
