package com.calvifen.marmiton.base.model.entity;

import jp.co.cyberagent.android.gpuimage.c;

/**
 * Holder fixed at construction: a name, a drawable resource id and a c instance, with no setters.
 */
public class FilterPicture {

    private int drawableRes;
    private c filter;
    private String name;

    public FilterPicture(String name, int drawableRes, c filter) {
        this.drawableRes = drawableRes;
        this.filter = filter;
        this.name = name;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public c getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }
}
