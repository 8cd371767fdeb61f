package com.lorveria.iab;

/** The IAB consent source the location managers are handed. */
public interface IabManager {
    String getConsentString(android.content.Context context);
}
