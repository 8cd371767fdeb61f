/*
 * Converts dp to pixels using the context's display density, so 16 dp at density 2.0 gives 32 px.
 * A null context gives 0.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtil {
    public static float convertDpToPx(Context context, float dp){
        if(context != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , dp, context.getResources().getDisplayMetrics());
        }
        else {
            return 0;
        }
    }
}
