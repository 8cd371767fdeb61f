/*
 * Holds the three integer codes for video kinds in a source-retained IntDef, so lint can check int
 * values marked VideoType.
 */
package com.calvifen.marmiton.base.helper;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoDef {
    @IntDef({
            VideoType.VIDEO_TYPE_NATIVE,
            VideoType.VIDEO_TYPE_YOUTUBE,
            VideoType.VIDEO_TYPE_FACEBOOK
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoType {
        int VIDEO_TYPE_NATIVE = 1;
        int VIDEO_TYPE_YOUTUBE = 2;
        int VIDEO_TYPE_FACEBOOK = 3;
    }
}
