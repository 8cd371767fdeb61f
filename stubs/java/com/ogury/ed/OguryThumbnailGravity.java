// Stand-in for the Ogury SDK: the corner a thumbnail ad sticks to.
package com.ogury.ed;

import android.view.Gravity;

public enum OguryThumbnailGravity {
    TOP_LEFT(Gravity.TOP | Gravity.START),
    TOP_RIGHT(Gravity.TOP | Gravity.END),
    BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START),
    BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END);

    public final int gravity;

    OguryThumbnailGravity(int gravity) {
        this.gravity = gravity;
    }
}
