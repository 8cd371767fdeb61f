/*
 * Names four drawer sections: main, account, video and services.
 */
package com.calvifen.marmiton.enums;

public enum DrawerSectionEnum {
    MAIN,
    ACCOUNT,
    VIDEO,
    SERVICES
}
