/*
 * Callbacks asking the owner to load more items past either end.
 */
package com.calvifen.marmiton.ui.deal;

public interface AdapterListener {
    void loadNextItems();

    void loadPrevItems();
}
