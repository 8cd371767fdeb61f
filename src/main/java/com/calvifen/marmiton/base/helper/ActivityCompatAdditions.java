package com.calvifen.marmiton.base.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * Helper for accessing newer Activity APIs
 * in a backward compatible fashion.
 */
public class ActivityCompatAdditions {

    /**
     * A concrete implementation for the calls over various API levels.
     * Needed for backward compatibility.
     */
    private interface Impl {
        void reportFullyDrawn(Activity activity);
    }
    /**
     * Pre KitKat implementation.
     */
    private static final class BaseImpl implements Impl {
        @Override
        public void reportFullyDrawn(Activity activity) {
            // no-op
        }
    }

    /**
     * KitKat implementation.
     */
    private static final class KitKatImpl implements Impl {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void reportFullyDrawn(Activity activity) {
            try {
                activity.reportFullyDrawn();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lollipop implementation.
     */
    private static final class LollipopImpl implements Impl {

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void reportFullyDrawn(Activity activity) {
            activity.reportFullyDrawn();
        }
    }

    private static Impl IMPL;

    /* Static initializer for the right IMPL */
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new LollipopImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KitKatImpl();
        } else {
            IMPL = new BaseImpl();
        }
    }


    /* PRIVATE CONSTRUCTOR BLOCK **************************************************************************************/

    /**
     * Private constructor to prevent instantiation. All calls are static.
     */
    private ActivityCompatAdditions() {
    }

    /* PUBLIC METHODS *************************************************************************************************/

    /**
     * Convenience method to notify android that activity content was fully drawn and finishing starting.
     *
     * @param activity
     */
    public static void reportFullyDrawn(Activity activity) {
        IMPL.reportFullyDrawn(activity);
    }
}
