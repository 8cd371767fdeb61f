/*
 * Callback set for the four login-related requests an implementer must handle.
 */
package com.calvifen.marmiton.base.controller.user.listener;

public interface LoginListener {
    void requestLogin();

    void requestFacebookLogin();

    void requestGooglePlusLogin();

    void requestResetPassword();
}
