package com.calvifen.marmiton.base.helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * State values are grouped by their high hex digit: 0x1_ in progress, 0x2_ success, 0x40 error.
 */
public class LoadManager {

    /**
     * Source-retention markers with no members. They carry nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadView {
    }

    /**
     * Initial load
     */
    public static final int LOAD_IN_PROGRESS = 0x10;
    /**
     * Loading next page
     */
    public static final int LOAD_IN_PROGRESS_MINI = 0x11;
    public static final int LOAD_ERROR = 0x40;
    /**
     * Load success and more may be available
     */
    public static final int LOAD_SUCCESS = 0x20;
    /**
     * Load success and no more available
     */
    public static final int LOAD_NO_MORE = 0x21;
    /**
     * Before any load
     */
    public static final int LOAD_NONE = 0;

    /**
     * Source-retention marker with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadData {
    }

}
