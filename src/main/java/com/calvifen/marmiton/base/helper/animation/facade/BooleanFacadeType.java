/*
 * Source-only int constants for the two-way facade states, where NONE means no target requested
 * yet, used through @BooleanFacadeType to restrict int parameters.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef(value = {BooleanFacadeType.FACADE_STATE_NONE, BooleanFacadeType.FACADE_STATE_VISIBLE, BooleanFacadeType.FACADE_STATE_INVISIBLE})
public @interface BooleanFacadeType {
    int FACADE_STATE_NONE = 0;
    int FACADE_STATE_VISIBLE = 1;
    int FACADE_STATE_INVISIBLE = 2;
}
