/*
 * Single-method callback that hands a picture request to its implementer.
 */
package com.calvifen.marmiton.base.controller.recipe.listener;

public interface PictureListener {
    void requestPicture();
}
