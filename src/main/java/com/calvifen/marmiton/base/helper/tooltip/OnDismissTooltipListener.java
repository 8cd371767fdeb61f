/*
 * Tooltip dismissal listener type that reuses the PopupWindow dismiss callback.
 */
package com.calvifen.marmiton.base.helper.tooltip;

import android.widget.PopupWindow;

/**
 * Declares no methods, so implementers supply only the inherited onDismiss().
 */
public interface OnDismissTooltipListener extends PopupWindow.OnDismissListener {}
