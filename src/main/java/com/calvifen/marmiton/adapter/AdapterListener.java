/*
 * Callback the adapters below use to request more items at either end of a list.
 */
package com.calvifen.marmiton.adapter;

public interface AdapterListener {
    void loadNextItems();
    void loadPrevItems();
}
