/*
 * Names NONE plus six recipe actions, covering comments, photos, recipes and ingredients.
 */
package com.calvifen.marmiton.enums;

public enum RecipeEnum {
    NONE,
    ADD_COMMENT,
    ADD_PHOTO,
    ADD_PHOTO_CAMERA,
    ADD_PHOTO_GALLERY,
    ADD_RECIPE,
    ADD_INGREDIENTS
}
