package com.calvifen.android.world.converter;

import android.content.Context;

/**
 * Unit and time conversions for display.
 */
public final class AufConverter {
	private AufConverter() {
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** A day, month, second... on two digits ("07"). */
	public static String formatSecMinHourIntToStringDigit(int value) {
		return (value < 10 && value >= 0 ? "0" : "") + value;
	}

	/** A duration in seconds as "h:mm:ss", or "m:ss" under an hour. */
	public static String formatTimeInSecToString(int seconds) {
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		return h > 0 ? h + ":" + formatSecMinHourIntToStringDigit(m) + ":" + formatSecMinHourIntToStringDigit(s)
				: m + ":" + formatSecMinHourIntToStringDigit(s);
	}

	/** A duration in seconds as "mm:ss" (minutes not capped at an hour). */
	public static String formatTimeInSecToStringBis(int seconds) {
		return formatSecMinHourIntToStringDigit(seconds / 60) + ":" + formatSecMinHourIntToStringDigit(seconds % 60);
	}
}
