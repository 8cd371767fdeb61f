package com.calvifen.marmiton.base.model.WS.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Custom generic response object
 */
public class MarmitonResponse2<T> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseOrigin {
        /**
         * Same numbers as the constants in MarmitonResponse, so origins from both response
         * families compare equal. Change them together.
         */
        int RESPONSE_ORIGIN_WEB_SERVICE = 0;
        int RESPONSE_ORIGIN_DATABASE = 1 << 4;
    }

    private final int totalItems;
    private final ArrayList<T> items;
    protected int responseOrigin;
    private final JSONObject adInfo;

    /**
     * The list is kept by reference, and nothing ties totalItems to items.size(), so the total can
     * exceed the list length.
     */
    public MarmitonResponse2(int totalItems, ArrayList<T> items, int responseOrigin, JSONObject adInfo) {
        this.items = items;
        this.totalItems = totalItems;
        this.responseOrigin = responseOrigin;
        this.adInfo = adInfo;
    }


    /**
     * Leaves adInfo null, so getAdInfo() returns null for objects built here, including every
     * MarmitonResponseDynamicPaging.
     */
    public MarmitonResponse2(int totalItems, ArrayList<T> items, int responseOrigin) {
        this.items = items;
        this.totalItems = totalItems;
        this.responseOrigin = responseOrigin;
        this.adInfo = null;
    }

    /**
     * Returns the value of totalItems.
     *
     * @return value of totalItems.
     */
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Returns the value of items.
     *
     * @return value of items.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Returns the value of responseOrigin.
     *
     * @return value of responseOrigin.
     */
    public int getResponseOrigin() {
        return responseOrigin;
    }


    public JSONObject getAdInfo() {
        return adInfo;
    }
}
