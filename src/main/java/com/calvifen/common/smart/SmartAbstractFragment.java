package com.calvifen.common.smart;

import android.app.Activity;

import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.fragment.AbstractFragment;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;

/**
 * A fragment that loads the ads of its own placement (getSmartInfo) once its content is shown, through the host
 * SmartActivity, unless smartState is MANUAL (the subclass then loads them itself).
 */
public abstract class SmartAbstractFragment extends AbstractFragment implements SmartAdCallListener {
	protected SmartFragmentEnum smartState = null;

	protected abstract Smart getSmartInfo();

	/** Hands this fragment's placement and screen to the host activity, which then calls callSmartAd. */
	public void loadSmartAd() {
		Activity activity = getActivity();
		if (activity instanceof SmartActivity) {
			((SmartActivity) activity).setSmartAdCallListener(this);
			if (this instanceof GoogleAnalyticsListener) {
				((SmartActivity) activity).setGoogleAnalyticsListener((GoogleAnalyticsListener) this);
			}
			Smart smart = getSmartInfo();
			if (smart != null) {
				((SmartActivity) activity).setSmartInfo(smart);
			}
		}
	}

	@Override
	public void loadContentView() {
		super.loadContentView();
		if (smartState != SmartFragmentEnum.MANUAL) {
			smartState = SmartFragmentEnum.LOADED;
			loadSmartAd();
		}
	}

	@Override
	public void callSmartAd(Smart smartInfo) {
		loadSmartAd(smartInfo);
	}

	/** Loads this fragment's own ads for the placement (none here). */
	public void loadSmartAd(Smart smartInfo) {
	}
}
