/*
 * Base fragment for pager pages that show up to two ad banners, a top one and a center one, found
 * in its layout. bindSmartBanner must run once a view exists, to find the banners and create their
 * response handlers. loadSmartAd then hands this fragment's Smart info to the hosting activity,
 * but only when this fragment is the current page and not an ad page. callSmartAd is the listener
 * method that loads both banners from that info, and onDestroyView releases them.
 */
package com.calvifen.marmiton.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.smart.SmartAdCallListener;
import com.calvifen.common.smart.SmartAdResponseHandler;
import com.calvifen.common.smart.swipe.ActivitySmartViewPagerRegister;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.smartadserver.android.library.SASBannerView;

public abstract class SmartAbstractFragment extends Fragment implements SmartAdCallListener, GoogleAnalyticsListener {

    /**
     * Argument key holding this fragment's index in the pager; loadSmartAd compares it with the
     * pager's current item.
     */
    public static final String FRAGMENT_POSITION_IN_PAGER = "position_in_pager";

    /**
     * Stays 0 when no arguments or no such key are given, so such a fragment counts as the first
     * page.
     */
    private int positionFragmentInPager = 0;
    protected SmartAdResponseHandler topResponseHandler;
    private SASBannerView bannerTop;
    private SmartAdResponseHandler centerResponseHandler;
    private SASBannerView bannerCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            positionFragmentInPager = bundle.getInt(FRAGMENT_POSITION_IN_PAGER, 0);
        }
    }

    protected void bindSmartBanner(View pView) {
        View view = pView;
        // Falls back to getView() when pView is null, so this works from onCreateView with the
        // inflated view or later with none; when neither view exists, nothing is bound.
        if (pView == null) {
            view = getView();
        }

        if (view != null) {
            // A layout without one of the banner ids leaves that banner and its handler null, and
            // callSmartAd then skips that banner.
            bannerTop = (SASBannerView) view.findViewById(R.id.banner_top);
            if (bannerTop != null) {
                // Only a banner whose direct parent is a FrameLayout is given an expand container;
                // any other parent gets none.
                if (bannerTop.getParent() != null && bannerTop.getParent() instanceof FrameLayout) {
                    bannerTop.setExpandParentContainer((FrameLayout) bannerTop.getParent());
                }

                // set smartadserver specific location
                bannerTop.setLocation(MarmitonApplication.getInstance().getLocation());

                // This handler is paired with the top banner and passed to its loadAd call in
                // callSmartAd.
                topResponseHandler = new SmartAdResponseHandler(bannerTop, getActivity());
            }

            bannerCenter = (SASBannerView) view.findViewById(R.id.banner_center);
            if (bannerCenter != null) {
                if (bannerCenter.getParent() != null && bannerCenter.getParent() instanceof FrameLayout) {
                    bannerCenter.setExpandParentContainer((FrameLayout) bannerCenter.getParent());
                }

                // set smartadserver specific location
                bannerCenter.setLocation(MarmitonApplication.getInstance().getLocation());

                centerResponseHandler = new SmartAdResponseHandler(bannerCenter, getActivity());
            }
        }
    }

    public void loadSmartAd() {
        // The activity must implement ActivitySmartViewPagerRegister and also be a SmartActivity,
        // since the calls below cast it to both.
        if (getActivity() != null && getActivity() instanceof ActivitySmartViewPagerRegister) {
            ActivitySmartViewPagerRegister activity = (ActivitySmartViewPagerRegister) getActivity();

            SmartViewPager smartViewPager = activity.getSmartViewPager();
            // Only the page the pager currently shows, and only when it is not an ad page,
            // registers itself and requests ads; e.g. with positionFragmentInPager 2, nothing
            // happens while the pager is on item 1.
            if (smartViewPager != null && smartViewPager.getCurrentItem() == positionFragmentInPager && !smartViewPager.isSmartPage()) {

                ((SmartActivity) activity).setSmartAdCallListener(this);
                ((SmartActivity) activity).setGoogleAnalyticsListener(this);

                Smart smartInfo = getSmartInfo();
                // A null info is only logged with a stack trace; no ad is requested, but both
                // listeners set above stay registered on the activity.
                if (smartInfo == null) {
                    NullPointerException e = new NullPointerException("smartInfo is null on SmartAbstractFragment");
                    e.printStackTrace();
                } else {
                    // Marks the request as master so that the first banner loaded in callSmartAd
                    // carries the flag.
                    smartInfo.setMaster(true);

                    ((SmartActivity) activity).setSmartInfo(smartInfo);

                    ((SmartActivity) activity).loadSmartAd();
                }
            }
        }
    }

    protected abstract Smart getSmartInfo();

    /**
     * Loads the top and center banners of this fragment with the given smart info
     *
     * @param smartInfo the new smartInfo
     */
    @Override
    public void callSmartAd(@NonNull Smart smartInfo) {
        // The passed Smart is changed here: once the first banner has loaded, master is set to
        // false. With master true and both banners present, the top one loads as master and the
        // center one does not; with only the center banner, the center one gets the flag. Banners
        // that were never bound, or were released in onDestroyView, are skipped.
        if (bannerTop != null) {
            bannerTop.loadAd(smartInfo.getSiteId(),
                    smartInfo.getPageId(),
                    smartInfo.getFormatTop(),
                    smartInfo.isMaster(),
                    smartInfo.getTarget(),
                    topResponseHandler);

            // for the next one (if several banners on the view), the option master return to false
            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }

        if (bannerCenter != null) {
            bannerCenter.loadAd(smartInfo.getSiteId(),
                    smartInfo.getPageId(),
                    smartInfo.getFormatCenter(),
                    smartInfo.isMaster(),
                    smartInfo.getTarget(),
                    centerResponseHandler);

            // for the next one (if several banners on the view), the option master return to false
            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }
    }

    /**
     * Get the position of this fragment in the smart view pager
     *
     * @return the position of this fragment in the smart view pager
     */
    public int getPositionFragmentInPager() {
        return positionFragmentInPager;
    }

    @Override
    public void onDestroyView() {
        // Banners are destroyed and nulled before super.onDestroyView, so a later callSmartAd
        // finds nothing to load; the response handlers are left in place.
        if (bannerTop != null) {
            bannerTop.onDestroy();
            bannerTop = null;
        }
        if (bannerCenter != null) {
            bannerCenter.onDestroy();
            bannerCenter = null;
        }
        super.onDestroyView();
    }
}
