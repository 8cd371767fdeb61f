/*
 * Subclass of Dialog that adds no behaviour; its three constructors pass their arguments straight
 * to the matching Dialog constructors.
 */
package com.calvifen.cookingApps.common_core.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AufDialog extends Dialog {
	
	public AufDialog(Context context, int theme) {
		super(context, theme);
	}

	protected AufDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public AufDialog(Context context) {
		super(context);
	}
}
