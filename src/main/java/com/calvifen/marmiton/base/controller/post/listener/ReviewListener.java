/*
 * Single-method callback that hands a review request to its implementer.
 */
package com.calvifen.marmiton.base.controller.post.listener;

public interface ReviewListener {
    void requestReview();
}
