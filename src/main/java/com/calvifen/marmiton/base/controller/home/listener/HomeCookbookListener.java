/*
 * Callbacks that ask the implementer to add or remove a cookbook.
 */
package com.calvifen.marmiton.base.controller.home.listener;

public interface HomeCookbookListener {
    void requestAddCookbook();

    void requestRemoveCookbook();
}
