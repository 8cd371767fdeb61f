// Stand-in for the Smart AdServer Android SDK, old 6.x API (closed SDK): an ad view that "loads" a plain
// placeholder ad without any network, hands it to the AdResponseHandler and tells its state listeners.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	public static class StateChangeEvent {
		public static final int VIEW_DEFAULT = 0;
		public static final int VIEW_EXPANDED = 1;
		public static final int VIEW_HIDDEN = 2;
		public static final int VIEW_RESIZED = 3;
		private final int type;

		public StateChangeEvent(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	private final List<OnStateChangeListener> stateListeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	protected boolean mAdWasOpened = false;
	private View loaderView;
	private Location location;
	private SASAdElement adElement;

	public SASAdView(Context context) {
		super(context);
	}

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the placeholder ad of the given placement and calls the handler on the main thread. */
	public void loadAd(final int siteId, final String pageId, final int formatId, final boolean master, final String target,
			final AdResponseHandler responseHandler) {
		if (loaderView != null) {
			loaderView.setVisibility(View.VISIBLE);
		}
		handler.post(() -> {
			if (loaderView != null) {
				loaderView.setVisibility(View.GONE);
			}
			adElement = new SASAdElement(siteId, pageId, formatId, target);
			showPlaceholder();
			for (OnStateChangeListener l : new ArrayList<>(stateListeners)) {
				l.onStateChanged(new StateChangeEvent(StateChangeEvent.VIEW_DEFAULT));
			}
			if (responseHandler != null) {
				responseHandler.adLoadingCompleted(adElement);
			}
		});
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master) {
		loadAd(siteId, pageId, formatId, master, "", null);
	}

	private void showPlaceholder() {
		removeAllViews();
		TextView ad = new TextView(getContext());
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.DKGRAY);
		ad.setBackgroundColor(Color.LTGRAY);
		ad.setOnClickListener(v -> mAdWasOpened = true);
		addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public SASAdElement getCurrentAdElement() {
		return adElement;
	}

	public void setLoaderView(View loaderView) {
		this.loaderView = loaderView;
	}

	public void addStateChangeListener(OnStateChangeListener listener) {
		if (listener != null) {
			stateListeners.add(listener);
		}
	}

	public void removeStateChangeListener(OnStateChangeListener listener) {
		stateListeners.remove(listener);
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public void setExpandParentContainer(FrameLayout container) {
	}

	public boolean isAdWasOpened() {
		return mAdWasOpened;
	}

	public void close() {
		removeAllViews();
		for (OnStateChangeListener l : new ArrayList<>(stateListeners)) {
			l.onStateChanged(new StateChangeEvent(StateChangeEvent.VIEW_HIDDEN));
		}
	}

	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		stateListeners.clear();
		removeAllViews();
	}
}
