/*
 * Adds link strings for the current, first, last, previous and next pages, plus a page count, to
 * the generic list response, all fixed at construction. Because the super call uses the
 * three-argument constructor, getAdInfo returns null for every object of this type.
 */
package com.calvifen.marmiton.base.model.WS.response;

import java.util.ArrayList;

public class MarmitonResponseDynamicPaging<T> extends MarmitonResponse2<T>{
    private final String selfUrl;
    private final String firstUrl;
    private final String lastUrl;
    private final String prevUrl;
    private final String nextUrl;
    private final int pageCount;

    public MarmitonResponseDynamicPaging(int totalItems, ArrayList<T> items, String selfUrl, String firstUrl, String lastUrl, String prevUrl, String nextUrl, int pageCount, int responseOrigin) {
        super(totalItems, items, responseOrigin);
        this.selfUrl = selfUrl;
        this.firstUrl = firstUrl;
        this.lastUrl = lastUrl;
        this.prevUrl = prevUrl;
        this.nextUrl = nextUrl;
        this.pageCount = pageCount;
    }

    public String getSelfUrl() {
        return selfUrl;
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public String getPrevUrl() {
        return prevUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public int getPageCount() {
        return pageCount;
    }
}
