/*
 * Adds callbacks for reaching the list bottom and for retry clicks.
 */
package com.calvifen.marmiton.base.controller;

public interface DynamicRecyclerViewListener extends RecyclerViewClickListener {

    void onReachBottom();

    void onRetryClick();
}
