package com.calvifen.marmiton.base.helper;

import android.content.Context;

import com.calvifen.marmiton.base.R;
import com.google.android.instantapps.InstantApps;

public class DeeplinkHelper {

    public static String getDealDeeplink(Context context, int dealId) {
        if (InstantApps.isInstantApp(context)) {
            String scheme = context.getString(R.string.applink_scheme);
            String host = context.getString(R.string.applink_host);
            String appLinkPath = context.getString(R.string.applink_path_deal);
            return scheme + "://" + host + "/" + appLinkPath + "?id=" + dealId;
        } else {
            String scheme = context.getString(R.string.deeplink_scheme);
            String host = context.getString(R.string.deeplink_host_deal);
            return scheme + "://" + host + "?id=" + dealId;
        }
    }

    public static String getRecipeDeeplink(Context context, int recipeId) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_content);
        return scheme + "://" + host + "?id=" + recipeId;
    }

    public static String getContentActivityDeeplink(Context context, int recipeId) {
        if (InstantApps.isInstantApp(context)) {
            if (recipeId >= 0) {
                String scheme = context.getString(R.string.applink_scheme);
                String host = context.getString(R.string.applink_host);
                String appLinkPath = context.getString(R.string.applink_path_recipe) + recipeId;
                return scheme + "://" + host + "/" + appLinkPath + ".aia";
            } else {
                return getHomeDeeplink(context);
            }
        } else {
            String scheme = context.getString(R.string.deeplink_scheme);
            String host = context.getString(R.string.deeplink_host_content);
            return scheme + "://" + host;
        }
    }

    public static String getTimerDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_timer);
        return scheme + "://" + host;
    }

    /**
     * The Instant App form ends with "/" after the host; the installed-app form does not.
     */
    public static String getHomeDeeplink(Context context) {
        if (InstantApps.isInstantApp(context)) {
            String scheme = context.getString(R.string.applink_scheme);
            String host = context.getString(R.string.applink_host);
            return scheme + "://" + host + "/";
        } else {
            String scheme = context.getString(R.string.deeplink_scheme);
            String host = context.getString(R.string.deeplink_host_home);
            return scheme + "://" + host;
        }
    }

    public static String getSearchResultDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_search_results);
        return scheme + "://" + host;
    }

    public static String getLegalsDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_legals);
        return scheme + "://" + host;
    }

    public static String getPostPictureDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_post_picture);
        return scheme + "://" + host;
    }

    public static String getUserProfileDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_user_profile);
        return scheme + "://" + host;
    }

    public static String getUserLoginDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_user_login);
        return scheme + "://" + host;
    }

    public static String getVideoDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_video);
        return scheme + "://" + host;
    }

    public static String getPostReviewDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_post_review);
        return scheme + "://" + host;
    }

    public static String getPostAnnotationDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_post_annotation);
        return scheme + "://" + host;
    }

    public static String getOnBoardingDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_onboarding);
        return scheme + "://" + host;
    }

    public static String getContactDeeplink(Context context) {
        String scheme = context.getString(R.string.deeplink_scheme);
        String host = context.getString(R.string.deeplink_host_contact);
        return scheme + "://" + host;
    }
}
