package com.calvifen.marmiton.base.helper.tooltip;

/**
 * Unlike the click listener, this one reports whether the long press was consumed.
 */
public interface OnLongClickTooltipListener {
    /**
     * Called when a customized Tooltip is long-held.
     * @param source Tooltip that is the source of the event.
     *
     * @return true if the listener has consumed the event, false otherwise.
     */
    boolean onLongClick(Tooltip source);
}
