// Stand-in for comScore (closed): the census that the app starts.
package com.comscore.analytics;

import android.content.Context;

public class Census {
    private static final Census instance = new Census();

    public static Census getInstance() {
        return instance;
    }

    public void notifyStart(Context context, String customerId, String publisherSecret) {
    }
}
