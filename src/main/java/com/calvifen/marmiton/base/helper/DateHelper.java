/*
 * Parses and formats deal dates, and formats durations given in seconds as clock strings. Two
 * shared SimpleDateFormat instances, built with the device's default locale, handle the deal
 * dates. The duration formatters differ only in how they render zero, sub-minute values and
 * minutes past 59. numberOfDayBetweenTwoDates counts whole days between two instants.
 */
package com.calvifen.marmiton.base.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    /**
     * Expects a date, a literal T, a time and a numeric RFC 822 offset such as +0100 for the Z
     * letter.
     */
    public static SimpleDateFormat dateFormatDealDate
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Formats as the full weekday name, a two-digit day and the full month name, in the default
     * locale's language.
     */
    public static SimpleDateFormat dateFormatDealString
            = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());

    /**
     * Returns null when the string does not match the pattern, after printing the stack trace, so
     * callers must check for null.
     */
    public static Date getDateFromDealFormat(String dateString) {
        try {
            return dateFormatDealDate.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStringForDeal(Date date) {
        return dateFormatDealString.format(date);
    }

    /** Format a Number secondes, minutes, hours in two String digits. **/
    public static String formatSecMinHourIntToStringDigit(int secMinHour) {
        // Values under 10 get a leading zero: 7 becomes "07" and 12 stays "12". Larger values keep
        // all their digits.
        if (secMinHour < 10) {
            return "0" + Integer.toString(secMinHour);
        } else {
            return Integer.toString(secMinHour);
        }
    }

    /**
     * Zero gives "0:00" and values under a minute give "0:ss", so 45 gives "0:45". Otherwise hours
     * appear only when non-zero: 125 splits into h=0, m=2, s=5 and gives "02:05", while 3725
     * splits into h=1, m=2, s=5 and gives "01:02:05".
     */
    public static String formatTimeInSecToString(int time) {
        if (time == 0) {
            return "0:00";
        } else if (time < 60) {
            return "0:" + formatSecMinHourIntToStringDigit(time);
        } else {
            int h = time / 3600;
            int m = (time % 3600) / 60;
            int s = (time % 3600) % 60;
            if (h != 0) {
                return formatSecMinHourIntToStringDigit(h) + ":"
                        + formatSecMinHourIntToStringDigit(m) + ":"
                        + formatSecMinHourIntToStringDigit(s);
            } else {
                return formatSecMinHourIntToStringDigit(m) + ":"
                        + formatSecMinHourIntToStringDigit(s);
            }
        }
    }

    /**
     * Splits time like formatTimeInSecToString, but zero gives "00:00:00" and 45 gives "00:45".
     * From 60 upward the output is identical, so 125 gives "02:05".
     */
    public static String formatTimeInSecToStringBis(int time) {

        if (time == 0) {
            return "00:00:00";
        } else if (time < 60) {
            return "00:" + formatSecMinHourIntToStringDigit(time);
        } else {
            int h = time / 3600;
            int m = (time % 3600) / 60;
            int s = (time % 3600) % 60;
            if (h == 0) {
                return formatSecMinHourIntToStringDigit(m) + ":"
                        + formatSecMinHourIntToStringDigit(s);
            } else {
                return formatSecMinHourIntToStringDigit(h) + ":"
                        + formatSecMinHourIntToStringDigit(m) + ":"
                        + formatSecMinHourIntToStringDigit(s);
            }
        }
    }

    /**
     * Minutes are not capped at 59 and no hour field is produced. For 3725, secs is 5, minutes is
     * (3725-5)/60 = 62 and the result is "62:05". A negative input gives "00:00".
     */
    public static String convertTimeToString(int seconds){

        String timeStr;
        int minutes;

        if (seconds < 0) {
            timeStr = "00:00";
        }

        else {
            int secs = seconds % 60;
            String sec = String.valueOf(secs);
            String sec2;

            if (secs < 10){
                sec2 = "0" + sec;
            } else {
                sec2 = sec;
            }

            // The subtraction leaves a multiple of 60, so the float division is exact and the cast
            // loses nothing.
            minutes = (int) ((seconds - secs)/(float) 60);

            String min = String.valueOf(minutes);
            String min2;

            if (minutes < 10){
                min2 = "0" + min;
            } else {
                min2 = min;
            }

            timeStr = min2 + ":" + sec2;
        }

        return timeStr;
    }

    /**
     * The millisecond difference is truncated toward zero to whole days before the absolute value
     * is taken. So dates 36 hours apart give 1 and dates 23 hours apart give 0, whichever date
     * comes first.
     */
    public static long numberOfDayBetweenTwoDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        long milis1 = cal1.getTimeInMillis();
        long milis2 = cal2.getTimeInMillis();
        long diff = milis1 - milis2;
        long diffDays = Math.abs(TimeUnit.MILLISECONDS.toDays(diff));
        return diffDays;
    }
}
