/*
 * Defines two annotation types, kept in source only, that limit video filter values: VideoFilter
 * allows one of four string keys and VideoFilterFlag one of four int constants. Each int constant
 * is a distinct single bit.
 */
package com.calvifen.marmiton.base.controller.home;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeFragmentDef {

    @StringDef(value = {
            VideoFilter.VIDEO_FILTER_DEFAULT,
            VideoFilter.VIDEO_FILTER_DATE,
            VideoFilter.VIDEO_FILTER_SHARES,
            VideoFilter.VIDEO_FILTER_VIEWS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoFilter {
        String VIDEO_FILTER_DEFAULT = "default";
        String VIDEO_FILTER_DATE = "date";
        String VIDEO_FILTER_SHARES = "shares";
        String VIDEO_FILTER_VIEWS = "views";
    }

    @IntDef(value = {
            VideoFilterFlag.VIDEO_FILTER_DEFAULT,
            VideoFilterFlag.VIDEO_FILTER_DATE,
            VideoFilterFlag.VIDEO_FILTER_SHARES,
            VideoFilterFlag.VIDEO_FILTER_VIEWS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoFilterFlag {
        // Bit positions: default is bit 0, date bit 4, views bit 8 and shares bit 12. Shares
        // (4096) is numerically larger than views (256), though it is listed before it.
        int VIDEO_FILTER_DEFAULT = 0b0000_0001;
        int VIDEO_FILTER_DATE = 0b0001_0000;
        int VIDEO_FILTER_SHARES = 0b0001_0000_0000_0000;
        int VIDEO_FILTER_VIEWS = 0b0000_0001_0000_0000;
    }
}
