package com.calvifen.marmiton.base.model.entity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Holder fixed at construction: a name, a drawable resource id and a GPUImageFilter instance, with no setters.
 */
public class FilterPicture {

    private int drawableRes;
    private GPUImageFilter filter;
    private String name;

    public FilterPicture(String name, int drawableRes, GPUImageFilter filter) {
        this.drawableRes = drawableRes;
        this.filter = filter;
        this.name = name;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }
}
