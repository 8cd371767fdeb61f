/*
 * Sends Google Analytics screen views and events through a tracker whose ID comes from the
 * ga_trackingId string resource. Each method looks the ID up on every call and sends nothing when
 * it is null or empty, so a build without an ID skips tracking. The GA_ constants are the screen
 * names that callers pass in.
 */
package com.calvifen.cookingApps.common_core.utils;

import android.content.Context;

import com.calvifen.cookingApps.common_core.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsTracker {
	// GA - list of screen
	public static final String GA_HOME = "home";
	public static final String GA_LAST_RECIPES = "last_recipes";
	public static final String GA_SEARCH = "search";
	public static final String GA_RECIPES_W_PHOTOS = "recipes_w_photos";

	public static final String GA_RECIPE_SHEET = "recipe_sheet";
	public static final String GA_ADD_TO_COOKBOOK = "add_to_cookbook";
	public static final String GA_ADD_OPINION = "add_opinion";

	public static final String GA_MENU = "menu";
	public static final String GA_SHOPPING_LIST = "shopping-list";
	
	public static final String GA_COOKBOOK = "cookbook";
	public static final String GA_AUTHENTICATION = "authentication";
	public static final String GA_HISTORIC = "historic";
	
	public static final String GA_VIDEO_PLAYER = "video_player";

	/**
	 * Also switches the GoogleAnalytics logger to verbose on every call, which the other three
	 * methods do not do.
	 */
	public static void sendScreen(Context context, String screenName) {
		// sending to google analytics
		GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		String login = context.getResources().getString(R.string.ga_trackingId);
		if (login != null && !login.equals("")) {
			Tracker gaTracker = GoogleAnalytics.getInstance(context).getTracker(login);
			// '&cd' is the screen-name field, so the hit is recorded as a view of screenName.
			gaTracker.send(MapBuilder.createAppView().set("&cd", screenName).build());
		}
	}

	/** Sends a screen view with custom dimensions ("&cd<index>"). */
	public static void sendScreen(Context context, String screenName, java.util.Map<Integer, String> customDimensions) {
		String login = context.getResources().getString(R.string.ga_trackingId);
		if (login != null && !login.equals("")) {
			Tracker gaTracker = GoogleAnalytics.getInstance(context).getTracker(login);
			MapBuilder builder = MapBuilder.createAppView().set("&cd", screenName);
			// A null map sends a plain screen view. Each entry appends its index to the parameter
			// name: {1: "fr", 4: "pro"} adds &cd1=fr and &cd4=pro next to the screen name.
			if (customDimensions != null) {
				for (java.util.Map.Entry<Integer, String> e : customDimensions.entrySet()) {
					builder.set("&cd" + e.getKey(), e.getValue());
				}
			}
			gaTracker.send(builder.build());
		}
	}

	/** Sends an event (category, action, label) to the app's tracker. */
	public static void sendEvent(Context context, String category, String action, String label) {
		String login = context.getResources().getString(R.string.ga_trackingId);
		if (login != null && !login.equals("")) {
			Tracker gaTracker = GoogleAnalytics.getInstance(context).getTracker(login);
			// The event value is left null, so only category, action and label are sent.
			gaTracker.send(MapBuilder.createEvent(category, action, label, null).build());
		}
	}

	/** Sends a share event: an event whose hit also carries the social network action. */
	public static void sendEventShare(Context context, String category, String action, String label) {
		String login = context.getResources().getString(R.string.ga_trackingId);
		if (login != null && !login.equals("")) {
			// The action string is sent twice: as the event action and as the social action.
			Tracker gaTracker = GoogleAnalytics.getInstance(context).getTracker(login);
			// "&sa" is the Measurement Protocol social-action parameter.
			gaTracker.send(MapBuilder.createEvent(category, action, label, null).set("&sa", action).build());
		}
	}
}
