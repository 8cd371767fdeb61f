/*
 * Describes how long ago a date was, in seconds, minutes, hours or days from string resources, or
 * as a full date beyond a week. Also tells whether two timestamps fall on the same calendar day.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;

import com.calvifen.marmiton.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatReviewDate(Context context, Date date) {
        String reviewDate = "";
        if (date != null && context != null) {
            // Uses the absolute gap to now, so a future date is described like a past one. Units
            // are truncated: 90 s gives 1 minute and 7199 s gives 1 hour. From 604800 s (7 days)
            // on, the date itself is shown as "- dd MMMM yyyy". If the date or the context is
            // null, the result is "".
            long dateDiff = Math.abs(System.currentTimeMillis() - date.getTime());
            long diffSeconds = dateDiff / 1000;
            if (diffSeconds < 60) {
                reviewDate = String.format(context.getString(R.string.x_sec_ago), diffSeconds);
            }
            else if (diffSeconds < 3600) {
                reviewDate = String.format(context.getString(R.string.x_min_ago), diffSeconds / 60);
            }
            else if (diffSeconds < 86400) {
                reviewDate = String.format(context.getString(R.string.x_hour_ago), diffSeconds / 3600);
            }
            else if (diffSeconds < 604800) {
                int nbrOfDays = (int) diffSeconds / 86400;
                // The day count is passed twice: once to choose the plural form and once as the
                // format argument.
                reviewDate = context.getResources().getQuantityString(R.plurals.x_day_ago, nbrOfDays, nbrOfDays);
            }
            else {
                SimpleDateFormat sdf = new SimpleDateFormat("- dd MMMM yyyy", Locale.getDefault());
                reviewDate = sdf.format(date);
            }
        }
        return reviewDate;
    }

    /**
     * Compare two dates
     * @param timestamp1 in milliseconds
     * @param timestamp2 in milliseconds
     * @return if two dates are on the same day of the year
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        // Both calendars use the default time zone, so two timestamps can fall on the same day in
        // one zone and not in another.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(new Date(timestamp1));
        cal2.setTime(new Date(timestamp2));

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
