package com.lorveria.iab;

import android.content.Context;

/** The IAB TCF values the SDK sends with its consent calls. */
public interface IabData {
    String getIabConsentString(Context context);

    String getParsedPurposes(Context context);

    String getParsedVendors(Context context);
}
