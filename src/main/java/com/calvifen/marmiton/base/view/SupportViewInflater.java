package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.support.v7.app.AppCompatViewInflater;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view inflater of the Gen B screens (theme attribute viewInflaterClass). They run on the old
 * support library, while the one resource table holds the AndroidX library's layouts (the window
 * decor, menus, dialogs): the AndroidX widget classes that those layouts name are created as their
 * support-library twins, which the support classes expect.
 */
public class SupportViewInflater extends AppCompatViewInflater {

    private static final String[][] PACKAGES = {
            {"androidx.appcompat.widget.", "android.support.v7.widget."},
            {"androidx.appcompat.view.menu.", "android.support.v7.view.menu."},
            {"androidx.appcompat.app.", "android.support.v7.app."},
            {"androidx.recyclerview.widget.", "android.support.v7.widget."},
            {"androidx.core.widget.", "android.support.v4.widget."},
            {"androidx.coordinatorlayout.widget.", "android.support.design.widget."},
            {"androidx.viewpager.widget.", "android.support.v4.view."},
            {"com.google.android.material.internal.", "android.support.design.internal."},
            {"com.google.android.material.snackbar.", "android.support.design.widget."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        for (String[] pair : PACKAGES) {
            if (name.startsWith(pair[0])) {
                try {
                    return (View) Class.forName(pair[1] + name.substring(pair[0].length()), true, context.getClassLoader())
                            .getConstructor(Context.class, AttributeSet.class)
                            .newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
