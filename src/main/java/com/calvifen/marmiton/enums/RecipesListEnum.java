/*
 * Declares no constants, so null is its only possible value.
 */
package com.calvifen.marmiton.enums;

public enum RecipesListEnum {
    ;
}
