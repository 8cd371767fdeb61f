/*
 * Callbacks that ask the implementer to load, add, modify or remove a category.
 */
package com.calvifen.marmiton.base.controller.home.listener;

public interface CookbookEditorCategoryListener {
    void requestCategory();

    void requestAddCategory();

    void requestModifyCategory();

    void requestRemoveCategory();
}
