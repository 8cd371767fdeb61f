/*
 * Contract for drawing an ad holder's content into a container view.
 */
package app.bidding;

import android.view.ViewGroup;

import widget.AdHolder;

public interface AdRenderer {
    void render(final AdHolder holder, final ViewGroup adContainer);
}
