package com.calvifen.marmiton.base.helper.tooltip;

/**
 * The return type is void, so a click cannot be reported as consumed.
 */
public interface OnClickTooltipListener {
    /**
     * Called when a Tooltip is clicked.
     * @param source Tooltip that is the source of the event.
     */
    public void onClick(Tooltip source);
}
