// Stand-in for the Batch push SDK (closed): the app hands it each new intent, which may carry a push's deep link;
// with no push service here there is nothing to act on.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {
    private Batch() {
    }

    /** The real SDK reads a notification's payload from the intent; no notification reaches this stand-in. */
    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
