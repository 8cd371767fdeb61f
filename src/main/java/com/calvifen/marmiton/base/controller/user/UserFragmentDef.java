/*
 * Collects three source-retained @IntDef groups whose values go into the user screen's bundle
 * through ActivityStarter: a page (login 0, signup 1) stored as the user position, a connect
 * value, and a social network value. Lint checks them only where a parameter carries the
 * annotation; at runtime they are plain ints.
 */
package com.calvifen.marmiton.base.controller.user;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserFragmentDef {
    @IntDef({UserPage.USER_PAGE_LOGIN, UserPage.USER_PAGE_SIGNUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserPage {
        int USER_PAGE_LOGIN = 0;
        int USER_PAGE_SIGNUP = 1;
    }

    /**
     * Unlike UserPage, these values start at 1, so an int left at 0 matches none of them.
     */
    @IntDef({UserConnect.USER_CONNECT_DRAWER, UserConnect.USER_CONNECT_RECIPE,
            UserConnect.USER_CONNECT_REVIEW, UserConnect.USER_CONNECT_ANNOTATION,
            UserConnect.USER_CONNECT_PICTURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserConnect {
        int USER_CONNECT_DRAWER = 1;
        int USER_CONNECT_RECIPE = 2;
        int USER_CONNECT_REVIEW = 3;
        int USER_CONNECT_ANNOTATION = 4;
        int USER_CONNECT_PICTURE = 5;
    }

    /**
     * Also numbered from 1, giving three distinct values from 1 to 3.
     */
    @IntDef({SocialNetwork.SOCIAL_NETWORK_MARMITON, SocialNetwork.SOCIAL_NETWORK_FACEBOOK,
            SocialNetwork.SOCIAL_NETWORK_GOOGLE_PLUS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SocialNetwork {
        int SOCIAL_NETWORK_MARMITON = 1;
        int SOCIAL_NETWORK_FACEBOOK = 2;
        int SOCIAL_NETWORK_GOOGLE_PLUS = 3;
    }
}
