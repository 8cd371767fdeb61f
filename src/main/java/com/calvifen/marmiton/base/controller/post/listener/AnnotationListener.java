/*
 * Single-method callback that hands an annotation request to its implementer.
 */
package com.calvifen.marmiton.base.controller.post.listener;

public interface AnnotationListener {
    void requestAnnotation();
}
