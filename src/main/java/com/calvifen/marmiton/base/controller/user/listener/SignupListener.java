/*
 * Single-method callback that hands a signup request to its implementer.
 */
package com.calvifen.marmiton.base.controller.user.listener;

public interface SignupListener {
    void requestSignup();
}
