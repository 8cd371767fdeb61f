// Stand-in for Google Play Services' AppSet (app set id): one random id per app install, kept in its own preferences.
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
