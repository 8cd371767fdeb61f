/*
 * Action fragment that becomes ready on every resume and not ready on pause. Its condition always
 * holds, its action does nothing, its Smart ids are empty, and it gives no ad view references.
 */
package com.calvifen.marmiton.base.controller;

import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;

public class NoSmartFragment extends ActionFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Becoming ready can still trigger ActionFragment's launch-time ad request.
        setActionReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setActionReady(false);
    }

    @Override
    protected boolean isFillActionCondition() {
        return true;
    }

    @Override
    protected void onActionCall() {}

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[0];
    }
}
