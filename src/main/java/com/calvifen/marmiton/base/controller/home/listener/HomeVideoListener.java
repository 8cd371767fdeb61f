/*
 * A single callback that asks the implementer to load a video.
 */
package com.calvifen.marmiton.base.controller.home.listener;

public interface HomeVideoListener {
    void requestVideo();
}
