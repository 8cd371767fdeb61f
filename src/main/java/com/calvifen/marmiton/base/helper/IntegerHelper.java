/*
 * Checks whether a string reads as a Java numeric literal: an optional leading minus, then a 0x
 * hex form, a leading-zero octal form, or decimal digits with at most one point, an optional
 * exponent and one trailing type letter (d, f or l in either case). Null, empty, a leading plus
 * and spaces are rejected.
 */
package com.calvifen.marmiton.base.helper;

import android.text.TextUtils;

public class IntegerHelper {

    public static boolean isNumber(String s) {
        boolean ret = true;
        if (TextUtils.isEmpty(s)) {
            ret = false;
        } else {
            char[] chars = s.toCharArray();

            int sz = chars.length;
            // A single leading minus is skipped by starting the scan at index 1, so "-" alone ends
            // with no digit seen and returns false.
            int i = chars[0] == '-' ? 1 : 0;

            //Check for hexadecimal, octal numbers :
            if (sz > i + 1) {
                if (chars[i] == '0') {
                    // After 0x every remaining char must be a hex digit, so "-0x1F" is true and
                    // "0x" alone is false because nothing follows the prefix.
                    if ((chars[i + 1] == 'x') || (chars[i + 1] == 'X')) {
                        i += 2;
                        if (i == sz) {
                            ret = false;
                        } else {
                            for (int j = i; j < chars.length; j++) {
                                if (!(((chars[j] >= '0') && (chars[j] <= '9'))
                                        || ((chars[j] >= 'a') && (chars[j] <= 'f'))
                                        || ((chars[j] >= 'A') && (chars[j] <= 'F')))) {
                                    ret = false;
                                    break;
                                }
                            }
                        }
                        return ret;
                    } else if (Character.isDigit(chars[i + 1])) {
                        for (int j = i + 1; j < chars.length; j++) {
                            if ((chars[j] < '0') || (chars[j] > '7')) {
                                ret = false;
                                break;
                            }
                        }
                        return ret;
                    }
                }
            }
            // The loop stops one char short so the last char is checked separately, since only
            // there may a type letter appear.
            sz = sz - 1;

            boolean decimal = false;
            boolean expPresent = false;
            boolean expSignPresent = false;
            boolean expNumberPresent = false;

            // Trace for "1.5e-3": the loop reads '1', '.', '5', then 'e' and '-', the sign being
            // allowed only right after 'e'; it stops at index 5, where '3' passes the final check.
            while (i < sz || (i < sz + 1 && expSignPresent && !expNumberPresent)) {
                if ((chars[i] >= '0') && (chars[i] <= '9')) {
                    expNumberPresent = true;
                    expSignPresent = false;
                } else if (chars[i] == '.') {
                    if (decimal || expPresent) {
                        return false;
                    }
                    decimal = true;
                } else if ((chars[i] == 'e') || (chars[i] == 'E')) {
                    // An exponent needs a digit before it and may appear once, so "e5" and "1e2e3"
                    // fail.
                    if (expPresent || !expNumberPresent) {
                        return false;
                    }
                    expSignPresent = true;
                    expPresent = true;
                } else if ((chars[i] == '+') || (chars[i] == '-')) {
                    // sign occurs somewhere else than after exponent ...
                    if (!expSignPresent) {
                        return false;
                    }
                    expSignPresent = false;
                    expNumberPresent = false;
                } else {
                    return false;
                }
                i++;
            }
            // A final type letter needs a digit before it, and L also needs no point or exponent,
            // so "12L" and "1.5f" are true while "1.5L" and "1e" are false.
            if (i < chars.length) {
                if ((chars[i] >= '0') && (chars[i] <= '9')) {
                    //no type qualifier, OK
                } else if ((chars[i] == 'e') || (chars[i] == 'E')) {
                    //can't have an exponent twice
                    ret = false;
                } else if (chars[i] == '.') {
                    // A trailing point is allowed only as the first point, before any exponent and
                    // after a digit, so "5." is true and "." is false.
                    if (decimal || expPresent) {
                        ret = false;
                    } else {
                        ret = expNumberPresent;
                    }
                } else if (!expSignPresent && ((chars[i] == 'd')
                        || (chars[i] == 'D')
                        || (chars[i] == 'f')
                        || (chars[i] == 'F'))) {
                    ret = expNumberPresent;
                } else if ((chars[i] == 'l')
                        || (chars[i] == 'L')) {
                    // not allowing L with an exponent or decimal point
                    ret = expNumberPresent && !decimal && !expPresent;
                } else {
                    ret = false;
                }
            } else {
                // consumed all, so we only have valid empty string if not preceded
                //  by E
                ret = !expSignPresent && expNumberPresent;
            }
        }
        return ret;
    }
}
