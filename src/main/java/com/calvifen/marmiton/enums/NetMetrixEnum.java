/*
 * Names four NetMetrix values: smart info, other page, advanced search, equivalency guide.
 */
package com.calvifen.marmiton.enums;

public enum NetMetrixEnum {
    SMART_INFO,
    OTHER_PAGE,
    ADVANCED_SEARCH,
    EQUIVALENCY_GUIDE
}
