// Stand-in for the Smart AdServer SDK 6.x (closed): an ad view that loads a plain placeholder ad
// (a labelled grey box, 320x50) with no network, and reports it to the response handler.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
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

    protected boolean mAdWasOpened = false;
    private View loaderView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<>();
    private boolean stateChangeEventEnabled;
    private boolean resized;
    private Location location;
    private SASAdElement currentAd;

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master) {
        loadAd(siteId, pageId, formatId, master, "", null);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler responseHandler) {
        loadAd(siteId, pageId, formatId, master, target, responseHandler, 0);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       final AdResponseHandler responseHandler, int timeout) {
        final SASAdElement ad = new SASAdElement(siteId, pageId, formatId, 320, 50);
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(ad);
                if (responseHandler != null) {
                    responseHandler.adLoadingCompleted(ad);
                }
            }
        });
    }

    /** Shows the placeholder ad. */
    protected void show(SASAdElement ad) {
        currentAd = ad;
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fireState(0);
    }

    protected void fireState(int type) {
        if (stateChangeEventEnabled) {
            for (OnStateChangeListener listener : new ArrayList<>(stateChangeListeners)) {
                listener.onStateChanged(new StateChangeEvent(type));
            }
        }
    }

    public SASAdElement getCurrentAd() {
        return currentAd;
    }

    public SASAdElement getCurrentAdElement() {
        return currentAd;
    }

    /** Drops the shown ad. */
    public void reset() {
        currentAd = null;
        resized = false;
        removeAllViews();
    }

    public boolean isResized() {
        return resized;
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        resized = currentAd != null;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setEnableStateChangeEvent(boolean enabled) {
        stateChangeEventEnabled = enabled;
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        if (!stateChangeListeners.contains(listener)) {
            stateChangeListeners.add(listener);
        }
    }

    public void executeOnUIThread(Runnable runnable) {
        handler.post(runnable);
    }

    /** The height that keeps the ad's aspect at the view's width. */
    public int getOptimalHeight() {
        if (currentAd == null || currentAd.getPortraitWidth() == 0) {
            return 0;
        }
        int width = getWidth() > 0 ? getWidth() : currentAd.getPortraitWidth();
        return Math.round((float) currentAd.getPortraitHeight() / currentAd.getPortraitWidth() * width);
    }

    private FrameLayout expandParentContainer;

    public void setExpandParentContainer(FrameLayout container) {
        expandParentContainer = container;
    }

    public FrameLayout getExpandParentContainer() {
        return expandParentContainer;
    }

    /** The view the ad expands into: here the container itself. */
    public android.view.View getExpandParentView() {
        return expandParentContainer;
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        stateChangeListeners.clear();
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void removeStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    public Location getLocation() {
        return location;
    }

    public boolean isAdWasOpened() {
        return mAdWasOpened;
    }

    /** Closes the ad: its view goes and the listeners hear it is hidden. */
    public void close() {
        removeAllViews();
        fireState(StateChangeEvent.VIEW_HIDDEN);
    }

    public boolean handleKeyUpEvent(int keyCode, android.view.KeyEvent event) {
        return false;
    }
}
