package com.calvifen.marmiton.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * {@link Class} {@link TypeFaceHelper} static class updating the typeface of custom views
 */
public class TypeFaceHelper {
	/**
	 * setCustomFont updates the font of a TextView with the custom font
	 * @param context
	 * @param view If view instanceOf TextView apply custom font
	 */
	public static void setCustomFont(Context context, View view) {
		if (context != null && view != null) {
			if (view instanceof TextView) {
				Typeface tf = Typeface.createFromAsset(context.getAssets(), "LobsterTwo-Regular.ttf");
				((TextView) view).setTypeface(tf);
			}
		}
	}
	
}
