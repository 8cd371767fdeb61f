/*
 * Names what a sign-in is for: none, account, cookbook or shopping list.
 */
package com.calvifen.marmiton.enums;

public enum SignInForEnum {
    NONE,
    ACCOUNT,
    COOKBOOK,
    SHOPPING_LIST
}
