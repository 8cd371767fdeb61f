package com.calvifen.marmiton.base.helper.tooltip;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.calvifen.marmiton.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Facotry to create tooltip.
 * <p>
 * Managed a builder for each tooltip and the listenet to click it. If has already seen the tooltip the builder will return <code>null</code>
 */
public class TooltipFactory {

    //*************** Tooltip constant ************
    /**
     * Definied valid value for tooltip type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TooltipType {
        /**
         * The switch in createTooltipFor matches these values. Any other int falls to its default
         * branch and still yields a builder, with arrow gravity 0.
         */
        int TOOLTIP_HOME_SEARCH = 1;
        int TOOLTIP_FILTER_INFO = 2;
        int TOOLTIP_RECIPE = 3;
        int TOOLTIP_HOME_FRIDGE_1 = 4;
        int TOOLTIP_HOME_FRIDGE_2 = 5;
        int TOOLTIP_FILTER_TOOLBAR = 6;
        int TOOLTIP_HOME_COOKBOOK = 7;
    }

    /**
     * Create tooltip builder for the following tooltip type:
     * <ul>
     * <li>{@link TooltipType#TOOLTIP_RECIPE}
     * </ul>
     *
     * @param context
     * @param type
     * @param item
     * @return created tooltip builder
     */
    public static Tooltip.Builder createTooltipFor(Context context, @TooltipType int type, MenuItem item) {
        // Returns null when the item is null or has no action view, because the tooltip is
        // anchored to the action view only.
        Tooltip.Builder builder = null;

        if (item != null) {
            View v = item.getActionView();
            if (v != null) {
                // The text passed here is null. Only types that load their own string get text, so
                // TOOLTIP_FILTER_INFO through this overload has none.
                builder = createTooltipFor(context, type, v, null, null);
            }
        }

        return builder;
    }

    /**
     * Create tooltip builder for the following tooltip type:
     * <ul>
     * <li>{@link TooltipType#TOOLTIP_HOME_SEARCH}
     * <li>{@link TooltipType#TOOLTIP_HOME_FRIDGE_1}
     * <li>{@link TooltipType#TOOLTIP_HOME_COOKBOOK}
     * <li>{@link TooltipType#TOOLTIP_FILTER_INFO}
     * <li>{@link TooltipType#TOOLTIP_RECIPE}
     * <li>{@link TooltipType#TOOLTIP_FILTER_TOOLBAR}
     * </ul>
     *
     * @param context
     * @param type
     * @param view
     * @return created tooltip builder
     */
    public static Tooltip.Builder createTooltipFor(Context context, @TooltipType int type, View view) {
        return createTooltipFor(context, type, view, null, null);
    }

    /**
     * Create tooltip builder for the following tooltip type:
     * <ul>
     * <li>{@link TooltipType#TOOLTIP_HOME_SEARCH}
     * <li>{@link TooltipType#TOOLTIP_HOME_FRIDGE_1}
     * <li>{@link TooltipType#TOOLTIP_HOME_COOKBOOK}
     * <li>{@link TooltipType#TOOLTIP_FILTER_INFO}
     * <li>{@link TooltipType#TOOLTIP_RECIPE}
     * <li>{@link TooltipType#TOOLTIP_FILTER_TOOLBAR}
     * </ul>
     *
     * @param context
     * @param type
     * @param view
     * @param onDismissListener listener to trigger event when tooltip is dismissed
     * @return created tooltip builder
     */
    public static Tooltip.Builder createTooltipFor(Context context, @TooltipType int type, View view, OnDismissTooltipListener onDismissListener) {
        return createTooltipFor(context, type, view, null, onDismissListener);
    }

    /**
     * Create tooltip builder for the following tooltip type:
     * <ul>
     * <li>{@link TooltipType#TOOLTIP_HOME_SEARCH}
     * <li>{@link TooltipType#TOOLTIP_HOME_FRIDGE_1}
     * <li>{@link TooltipType#TOOLTIP_HOME_COOKBOOK}
     * <li>{@link TooltipType#TOOLTIP_FILTER_INFO}
     * <li>{@link TooltipType#TOOLTIP_RECIPE}
     * <li>{@link TooltipType#TOOLTIP_FILTER_TOOLBAR}
     * <li>{@link TooltipType#TOOLTIP_HOME_FRIDGE_2}
     * </ul>
     *
     * @param context
     * @param type
     * @param view
     * @param text              text display within the tooltip
     * @param onDismissListener listener to trigger event when tooltip is dismissed
     * @return created tooltip builder
     */
    public static Tooltip.Builder createTooltipFor(Context context, @TooltipType int type, View view, String text, OnDismissTooltipListener onDismissListener) {
        // Stays null when view or context is null, or when the tooltip's preference key is already
        // false.
        Tooltip.Builder builder = null;
        if (view != null && context != null) {
            // The default is an arrow at top-start with the tooltip below the anchor. Each case
            // overrides only what differs.
            int arrowGravity = Gravity.START | Gravity.TOP;
            int effectiveGravity = Gravity.BOTTOM;
            OnClickTooltipListener listener = null;

            switch (type) {
                case TooltipType.TOOLTIP_HOME_SEARCH:
                    // This key must match the one given to createTooltipListener. Otherwise a
                    // click never stops this tooltip from showing again.
                    if (needTooltip(context, "tooltip_home_search")) {
                        arrowGravity = Gravity.START | Gravity.TOP;
                        listener = createTooltipListener(context, "tooltip_home_search");
                        // The caller's text is overwritten for every type that checks a
                        // preference. Only TOOLTIP_FILTER_INFO and unknown types keep it.
                        text = context.getString(R.string.tooltip_search);
                    } else {
                        return builder;
                    }
                    break;
                // There is no preference check, so this tooltip is built every time. A click only
                // dismisses it and records nothing.
                case TooltipType.TOOLTIP_FILTER_INFO:
                    arrowGravity = Gravity.END | Gravity.TOP;
                    listener = new OnClickTooltipListener() {
                        @Override
                        public void onClick(Tooltip tooltip) {
                            tooltip.dismiss();
                        }
                    };
                    break;
                case TooltipType.TOOLTIP_RECIPE:
                    if (needTooltip(context, "tooltip_recipe")) {
                        effectiveGravity = Gravity.TOP;
                        arrowGravity = Gravity.END | Gravity.BOTTOM;
                        listener = createTooltipListener(context, "tooltip_recipe");
                        text = context.getString(R.string.tooltip_recipe);
                    } else {
                        return builder;
                    }
                    break;
                case TooltipType.TOOLTIP_HOME_FRIDGE_1:
                    if (needTooltip(context, "tooltip_home_fridge_1")) {
                        listener = createTooltipListener(context, "tooltip_home_fridge_1");
                        text = context.getString(R.string.tooltip_home_fridge_1);
                    } else {
                        return builder;
                    }
                    break;
                case TooltipType.TOOLTIP_HOME_FRIDGE_2:
                    if (needTooltip(context, "tooltip_home_fridge_2")) {
                        effectiveGravity = Gravity.TOP;
                        arrowGravity = Gravity.START | Gravity.BOTTOM;
                        listener = createTooltipListener(context, "tooltip_home_fridge_2");
                        text = context.getString(R.string.tooltip_home_fridge_2);
                    } else {
                        return builder;
                    }
                    break;
                case TooltipType.TOOLTIP_FILTER_TOOLBAR:
                    if (needTooltip(context, "tooltip_filter_toolbar")) {
                        arrowGravity = Gravity.END | Gravity.TOP;
                        listener = createTooltipListener(context, "tooltip_filter_toolbar");
                        text = context.getString(R.string.tooltip_filter_toolbar);
                    } else {
                        return builder;
                    }
                    break;
                case TooltipType.TOOLTIP_HOME_COOKBOOK:
                    if (needTooltip(context, "tooltip_home_cookbook")) {
                        arrowGravity = Gravity.END | Gravity.TOP;
                        listener = createTooltipListener(context, "tooltip_home_cookbook");
                        text = context.getString(R.string.tooltip_home_cookbook);
                    } else {
                        return builder;
                    }
                    break;
                // An unknown type is not rejected. It builds a tooltip with the caller's text and
                // arrow gravity 0.
                default:
                    arrowGravity = 0;
                    break;
            }

            // The builder is only returned, never shown here. The dismiss listener may be null.
            Tooltip.Builder tmpBuilder = new Tooltip.Builder(view)
                    .setArrowGravity(arrowGravity)
                    .setGravity(effectiveGravity)
                    .setText(text)
                    .setCancelable(true)
                    .setOnDismissListener(onDismissListener)
                    .setOnClickListener(listener);

            builder = tmpBuilder;
        }

        return builder;
    }

    //********** private helper method **********

    /**
     * Create listener for click on the given tooltip.
     *
     * @param context
     * @param key
     * @return created listener
     */
    private static OnClickTooltipListener createTooltipListener(final Context context, final String key) {
        // A click stores false under the key, so needTooltip returns false from then on. In this
        // factory only this click path writes the flag. apply() writes asynchronously.
        return new OnClickTooltipListener() {
            @Override
            public void onClick(Tooltip tooltip) {
                // With a null context the click does nothing, not even dismiss.
                if (context != null) {
                    SharedPreferences sp = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, false);
                    editor.apply();

                    tooltip.dismiss();
                }
            }
        };
    }

    /**
     * Check if it's needed to be displayed. Use of {@link SharedPreferences} to check if the
     * Tooltip has already been dismissed
     *
     * @return <code>true</code> to display the tooltip or <code>false</code> to not
     */
    private static boolean needTooltip(Context context, String key) {
        // A null context yields false, so no tooltip is built.
        boolean result = false;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);

            // A missing key defaults to true, so each tooltip shows until its first recorded
            // click.
            result = sp.getBoolean(key, true);
        }

        return result;
    }
}
