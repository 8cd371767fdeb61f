/*
 * Callback that receives the position of a clicked list item.
 */
package com.calvifen.marmiton.base.controller;

public interface RecyclerViewClickListener {

    void onItemClick(int position);
}
