/*
 * Lists four adapter states: downloading, none, stopped and refreshing.
 */
package com.calvifen.marmiton.enums;

public enum AdapterEnum {
    DOWNLOADING,
    NONE,
    STOPPED,
    REFRESHING
}
