package com.calvifen.marmiton.util;

import android.app.AlertDialog;
import android.content.Context;

import com.calvifen.marmiton.activities.R;

/**
 * The app's alert dialogs: its icon on the standard builder.
 */
public class MarmitonDialogBuilder extends AlertDialog.Builder {

	public MarmitonDialogBuilder(Context context) {
		super(context);
		setIcon(R.drawable.icon);
	}
}
