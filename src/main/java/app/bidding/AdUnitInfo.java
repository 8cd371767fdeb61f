/*
 * Holds an ad unit's id, format and sizes, keeping the sizes as both a set and an ordered list,
 * all exposed through package-private getters.
 */
package app.bidding;

import java.util.ArrayList;
import java.util.HashSet;

final class AdUnitInfo {
    private String adUnitId = "";
    private AdType adType = AdType.BANNER;
    private HashSet sizeSet;
    private ArrayList sizeList;

    /**
     * Keeps the given collections by reference, so later changes made by the caller show through
     * the getters; the field defaults for id and type are overwritten here.
     */
    AdUnitInfo(String adUnitId, AdType adType, HashSet sizeSet, ArrayList sizeList) {
        new HashSet();
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.sizeSet = sizeSet;
        this.sizeList = sizeList;
    }

    final RendererConfig getRendererConfig() {
        return null;
    }

    final void setRendererConfig(RendererConfig config) {
    }

    final String getAdUnitId() {
        return this.adUnitId;
    }

    final AdType getAdType() {
        return this.adType;
    }

    final HashSet getSizeSet() {
        return this.sizeSet;
    }

    final ArrayList getSizeList() {
        return this.sizeList;
    }
}
