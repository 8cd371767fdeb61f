package com.calvifen.common.smart;

import android.app.Activity;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.WeakReference;

/**
 * Shows a banner once its ad has loaded and hides it when the loading failed (on the activity's UI thread).
 */
public class SmartAdResponseHandler implements SASAdView.AdResponseHandler {
	protected final WeakReference<SASBannerView> w_banner;
	protected final WeakReference<Activity> w_activity;

	public SmartAdResponseHandler(SASBannerView banner, Activity activity) {
		this.w_banner = new WeakReference<>(banner);
		this.w_activity = new WeakReference<>(activity);
	}

	private void setBannerVisibility(final int visibility) {
		final SASBannerView banner = w_banner.get();
		Activity activity = w_activity.get();
		if (banner != null && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banner.setVisibility(visibility);
				}
			});
		}
	}

	@Override
	public void adLoadingCompleted(SASAdElement adElement) {
		setBannerVisibility(View.VISIBLE);
	}

	@Override
	public void adLoadingFailed(Exception e) {
		setBannerVisibility(View.GONE);
	}
}
