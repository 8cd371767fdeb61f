package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;

/**
 * Helper for user to display snack
 */
public class SnackHelper {

    /**
     * Android never assigns resource id 0, so it marks "no action button".
     */
    private static final int SNACKBAR_INVALID_STRING_ID = 0;

    /**
     * Display a Snackbar with red (pink) theme in a context
     *
     * @param context Activity Context
     * @param view    View target of the snack
     * @param textId  StringRessource Id of the text to display
     */
    public static void snackRed(Context context, View view, int textId, int actionTextId, View.OnClickListener onClickListener) {
        // A null context shows nothing and reports nothing. The view must let Snackbar find a
        // parent, otherwise Snackbar.make throws. The snackRed overloads do not catch this.
        if (context != null) {
            SnackHelper.snackRed(context, view, context.getString(textId), actionTextId, onClickListener);
        }
    }

    /**
     * Display a Snackbar with red (pink) theme in a context.
     *
     * @param context           Activity Context
     * @param view              View target of the snack
     * @param text              String of the text to display
     * @param actionTextId      StringRessource Id of the action text to display
     * @param onClickListener   OnClickListener for the action
     */
    public static void snackRed(Context context, View view, String text, int actionTextId, View.OnClickListener onClickListener) {
        if (context != null) {

            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            // The action appears only when both a listener and a non-zero text id are given.
            // Otherwise the snackbar shows the message only.
            if (onClickListener != null && actionTextId != SNACKBAR_INVALID_STRING_ID) {
                snackbar.setActionTextColor(Color.WHITE)
                        .setAction(actionTextId, onClickListener);
            }

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.pink_light));
            // This reaches into the design library's own snackbar_text id to recolour the message.
            // If that id is not found, textView is null and the next line fails.
            TextView textView = snackBarView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    /**
     * Display a Snackbar with red (pink) theme in a context.
     *
     * @param context       Activity Context
     * @param view          View target of the snack
     * @param textId        StringRessource Id of the text to display
     */
    public static void snackRed(Context context, View view, int textId) {
        if (context != null) {
            // Goes through the int overload, which resolves textId before showing.
            snackRed(context, view, textId, SNACKBAR_INVALID_STRING_ID, null);
        }
    }

    /**
     * Display a Snackbar with red (pink) theme in a context.
     *
     * @param context       Activity Context
     * @param view          View target of the snack
     * @param text          String of the text to display
     */
    public static void snackRed(Context context, View view, String text) {
        if (context != null) {
            snackRed(context, view, text, SNACKBAR_INVALID_STRING_ID, null);
        }
    }

    /**
     * Display a Snackbar with black (colour) theme in a context.
     *
     * @param context           Activity Context
     * @param view              View target of the snack
     * @param textId            StringRessource Id of the text to display
     * @param actionTextId      StringRessource Id of the action text to display
     * @param onClickListener   OnClickListener for the action
     */
    public static void snackDark(Context context, View view, int textId, int actionTextId, View.OnClickListener onClickListener) {
        if (context != null) {
            snackDark(context, view, context.getString(textId), actionTextId, onClickListener);
        }
    }

    /**
     * Display a Snackbar with black (colour) theme in a context.
     *
     * @param context           Activity Context
     * @param view              View target of the snack
     * @param text              String of the text to display
     * @param actionTextId      StringRessource Id of the action text to display
     * @param onClickListener   OnClickListener for the action
     */
    public static void snackDark(Context context, View view, String text, int actionTextId, View.OnClickListener onClickListener) {
        if (context != null) {
            // Unlike snackRed, any exception from make or show is logged and swallowed, so the
            // caller continues.
            try {
                Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
                if (onClickListener != null && actionTextId != SNACKBAR_INVALID_STRING_ID) {
                    // Only the action colour is set. The background and message keep the library
                    // defaults.
                    snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.orange_middle))
                            .setAction(actionTextId, onClickListener);
                }
                snackbar.show();
            } catch (Exception ex) {
                Log.e("MARMITON", "Error whould never happen", ex);

            }
        }
    }

    /**
     * Display a Snackbar with black (colour) theme in a context.
     *
     * @param context       Activity Context
     * @param view          View target of the snack
     * @param textId        StringRessource Id of the text to display
     */
    public static void snackDark(Context context, View view, int textId) {
        if (context != null) {
            // Resolves the text here and calls the String variant directly.
            snackDark(context, view, context.getString(textId), SNACKBAR_INVALID_STRING_ID, null);
        }
    }

    /**
     * Display a Snackbar with black (colour) theme in a context.
     *
     * @param context       Activity Context
     * @param view          View target of the snack
     * @param text          String of the text to display
     */
    public static void snackDark(Context context, View view, String text) {
        if (context != null) {
            SnackHelper.snackDark(context, view, text, SNACKBAR_INVALID_STRING_ID, null);
        }
    }
}
