/*
 * Edit mode of the cookbook list, toggled between NONE and DELETE.
 */
package com.calvifen.marmiton.enums;

public enum CookbookEditEnum {
    NONE,
    DELETE
}
