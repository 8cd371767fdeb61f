/*
 * Loads custom fonts from the app's assets and caches one Typeface per text style in a static
 * SparseArray, so each font file is read at most once until purge empties the cache.
 * getCustomTypeFace checks the cache first and, on a miss, loads the font for the requested style
 * and stores it. setCustomFont applies that typeface to a TextView, and setTabLayoutTypeface walks
 * a view tree recursively, giving every nested TextView the medium style and turning off all-caps.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.IntDef;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TypeFaceHelper {
    /**
     * Keyed by TextStyle value, so it holds at most four entries; it is filled lazily by
     * getCustomTypeFace and emptied by purge.
     */
    private static final SparseArray<Typeface> typefaces = new SparseArray<>();

    @IntDef({
            TextStyle.TEXT_STYLE_BOLD,
            TextStyle.TEXT_STYLE_DEMI_BOLD,
            TextStyle.TEXT_STYLE_MEDIUM,
            TextStyle.TEXT_STYLE_REGULAR
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextStyle {
        // These values are both the cache keys and the switch cases; any other int makes
        // getCustomTypeFace return null without caching anything.
        int TEXT_STYLE_BOLD = 1;
        int TEXT_STYLE_DEMI_BOLD = 2;
        int TEXT_STYLE_MEDIUM = 3;
        int TEXT_STYLE_REGULAR = 4;
    }

    public static void setTabLayoutTypeface(Context context, View view) {
        // A TextView passed directly is left unchanged, because only TextView children found
        // inside a ViewGroup are styled.
        if (view instanceof ViewGroup && context != null) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                View nextChild = ((ViewGroup) view).getChildAt(i);
                if (nextChild instanceof TextView) {
                    setCustomFont(context, nextChild, TextStyle.TEXT_STYLE_MEDIUM);
                    ((TextView)nextChild).setAllCaps(false);
                } else {
                    // Recursing into non-TextView children reaches TextViews nested at any depth,
                    // such as labels inside each tab's own container.
                    setTabLayoutTypeface(context, nextChild);
                }
            }
        }
    }

    public static void purge(){
        // After clearing, the next request for a style reloads its font file from assets.
        if(typefaces != null) {
            typefaces.clear();
        }
    }

    public static void setCustomFont(Context context, View view, @TextStyle int textStyle) {
        // The typeface is resolved, and cached on a miss, even when the view turns out not to be a
        // TextView.
        Typeface tf = getCustomTypeFace(context, textStyle);
        // A null typeface (unknown style) leaves the view's current font untouched.
        if (view != null && view instanceof TextView && tf != null) {
            ((TextView)view).setTypeface(tf);
        }
    }

    public static Typeface getCustomTypeFace(Context context, @TextStyle int textStyle) {
        // The context is used only on a cache miss, so once a style is cached the context is not
        // touched.
        Typeface tf = typefaces.get(textStyle);
        if(tf == null) {
            switch (textStyle) {
                case TextStyle.TEXT_STYLE_BOLD:
                    tf = Typeface.createFromAsset(context.getAssets(), "font/AvenirNext-Bold.ttf");
                    // Each case stores under its own constant, so the key always equals textStyle,
                    // and later lookups for that style hit the cache.
                    typefaces.append(TextStyle.TEXT_STYLE_BOLD, tf);
                    break;
                case TextStyle.TEXT_STYLE_DEMI_BOLD:
                    tf = Typeface.createFromAsset(context.getAssets(), "font/AvenirNext-DemiBold.ttf");
                    typefaces.append(TextStyle.TEXT_STYLE_DEMI_BOLD, tf);
                    break;
                case TextStyle.TEXT_STYLE_MEDIUM:
                    tf = Typeface.createFromAsset(context.getAssets(), "font/AvenirNext-Medium.ttf");
                    typefaces.append(TextStyle.TEXT_STYLE_MEDIUM, tf);
                    break;
                case TextStyle.TEXT_STYLE_REGULAR:
                    tf = Typeface.createFromAsset(context.getAssets(), "font/AvenirNext-Regular.ttf");
                    typefaces.append(TextStyle.TEXT_STYLE_REGULAR, tf);
                    break;
                default:
                    tf = null;
                    break;
            }
        }
        return tf;
    }
}
