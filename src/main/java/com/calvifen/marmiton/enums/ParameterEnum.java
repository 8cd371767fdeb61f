/*
 * Names three parameter keys: notification, shaker and sound.
 */
package com.calvifen.marmiton.enums;

public enum ParameterEnum {
    NOTIFICATION,
    SHAKER,
    SOUND
}
