// Stand-in for the Smart AdServer video library (closed SDK): the player's controls.
package com.smartadserver.android.videolibrary;

import android.content.Context;
import android.widget.MediaController;

public class SASMediaController extends MediaController {
	public SASMediaController(Context context) {
		super(context);
	}
}
