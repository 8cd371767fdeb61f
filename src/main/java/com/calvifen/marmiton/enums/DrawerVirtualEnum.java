/*
 * Names seven drawer target kinds, from two webview kinds to deeplink.
 */
package com.calvifen.marmiton.enums;

public enum DrawerVirtualEnum {
    LIGHT_WEBVIEW,
    FULL_WEBVIEW,
    RECIPE_LIST,
    RECIPE,
    ACTIVITY,
    EXTERNAL,
    DEEPLINK
}
