/*
 * Two on/off cookbook filters, commented and tested, combined into four values.
 */
package com.calvifen.marmiton.enums;

public enum CookbookFilterEnum {
    NONE,
    COMMENTED,
    TESTED,
    COMMENTED_TESTED
}
