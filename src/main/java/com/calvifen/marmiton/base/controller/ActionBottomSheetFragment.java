/*
 * Bottom sheet dialog that loads a hidden banner when it becomes ready, with readiness switched on
 * in onResume and off in onPause. setActionReady acts only when the state changes. Becoming ready
 * requires isFillActionCondition and then loads the banner with getSmartInfo's ids; becoming not
 * ready just clears the flag.
 */
package com.calvifen.marmiton.base.controller;

import android.content.Context;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.smartadserver.android.library.SASBannerView;

public class ActionBottomSheetFragment extends BottomSheetDialogFragment {

    private boolean isActionReady = false;
    private SASBannerView netmetrix;

    protected boolean isFillActionCondition() {
        return true;
    }

    protected void onActionCall() {}

    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setActionReady(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach with the host context and kept hidden, so it already exists when
        // onResume calls setActionReady.
        netmetrix = new SASBannerView(context);
        netmetrix.setVisibility(View.GONE);
    }

    public void setActionReady(boolean actionReady, boolean forceCallAction) {
        if (this.isActionReady == actionReady) {
            Log.d(this.getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        } else {
            if (actionReady) {
                // When the condition fails, the flag stays false, so a later call with true can
                // try again.
                if (!isFillActionCondition()) {
                    Log.d(this.getClass().getSimpleName(), "All conditions are not filled.");
                } else {
                    isActionReady = true;

                    // The host must be an AbstractActivity, or this cast throws
                    // ClassCastException.
                    AbstractActivity currentActivity = ((AbstractActivity) getActivity());
                    if (currentActivity != null) {
                        SmartInfo smartInfo = getSmartInfo();
                        if (smartInfo != null && netmetrix != null) {
                            String pageId = smartInfo.getPageId();
                            if (TextUtils.isEmpty(pageId)) {
                                // An empty page id, as the default getSmartInfo gives, falls back
                                // to this fixed one.
                                pageId = "384652";
                            }
                            netmetrix.loadAd(smartInfo.getSiteId(), pageId, smartInfo.getFormatAnalytics(), false);
                        }
                    }
                }
            } else {
                isActionReady = false;
            }
        }
    }

    public void setActionReady(boolean actionReady) {
        setActionReady(actionReady, false);
    }

}
