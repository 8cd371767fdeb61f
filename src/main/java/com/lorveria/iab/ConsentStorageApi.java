package com.lorveria.iab;

import android.content.Context;

/** Where consents are stored under their storage keys. */
public interface ConsentStorageApi {
    void saveConsent(boolean consent, String storageKey, Context context);

    String getConsentString(Context context);
}
