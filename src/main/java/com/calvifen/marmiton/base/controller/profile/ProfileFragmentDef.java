/*
 * Holds the lint-checked int values passed as the profile connect argument; with source retention
 * the annotation is dropped after compilation, so only the plain ints 1 and 2 remain at runtime.
 */
package com.calvifen.marmiton.base.controller.profile;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ProfileFragmentDef {
    @IntDef({ProfileConnect.PROFILE_CONNECT_COMPLETE,
            ProfileConnect.PROFILE_CONNECT_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileConnect {
        int PROFILE_CONNECT_COMPLETE = 1;
        int PROFILE_CONNECT_VIEW = 2;
    }
}
