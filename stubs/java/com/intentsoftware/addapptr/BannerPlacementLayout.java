// Stand-in for AATKit (AddApptr, closed): the view that holds a banner placement's ad.
package com.intentsoftware.addapptr;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerPlacementLayout extends FrameLayout {
    public BannerPlacementLayout(Context context) {
        super(context);
    }
}
