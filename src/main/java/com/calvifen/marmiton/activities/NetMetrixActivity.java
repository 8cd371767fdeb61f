package com.calvifen.marmiton.activities;

import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.smartadserver.android.library.SASBannerView;

/**
 * Base of the drawer app's screens: an ad-carrying screen that also counts its audience (NetMetrix) through a
 * detached banner call on the placement's analytics format, when netMetrixActivated.
 */
public abstract class NetMetrixActivity extends SmartActivity {
	protected boolean netMetrixActivated = true;

	/** Starts the screen with the given enter and exit animations. */
	public void pushIntentWithAnimation(android.content.Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	protected void loadNetMetrix(Smart smart) {
		if (netMetrixActivated && smart != null && smart.getFormatAnalytics() != 0) {
			SASBannerView netMetrixView = new SASBannerView(getApplicationContext());
			netMetrixView.loadAd(smart.getSiteId(), smart.getPageId(), smart.getFormatAnalytics(), false,
					smart.getTarget(), null);
		}
	}
}
