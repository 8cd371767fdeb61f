/*
 * Shows one daily deal inside a pager page as a WebView page and turns every link tapped in it
 * into app navigation, an external browser launch or a recipe deep link. The deal and its pager
 * position come in through the arguments built by newInstance and are read back in onCreate.
 * onCreateView finds the WebView, and onViewCreated wires it up and loads the deal's web URL. Only
 * the fragment at the pager's current item pushes its ad info to the host DealActivity. Most steps
 * cast the host to DealActivity and read or clear its notification flags, so the fragment expects
 * to live in that activity.
 */
package com.calvifen.marmiton.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.marmiton.activities.DealActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.WebViewActivity;
import com.calvifen.marmiton.enums.DrawerVirtualEnum;
import com.calvifen.marmiton.object.Deal;
import com.calvifen.marmiton.util.SmartHelper;
import com.calvifen.marmiton.view.VideoEnabledWebChromeClient;
import com.calvifen.marmiton.view.VideoEnabledWebView;

import java.util.HashMap;
import java.util.Locale;

public class DealFragment extends Fragment implements GoogleAnalyticsListener {

    /***
     * Interface attributes
     */

    private WebView webview;

    /**
     * Ad info built in onCreate, only when arguments are present, and later handed to the activity
     * by loadSmartAd.
     */
    private Smart smartInfo;

    /***
     * Local attributes
     */

    protected static final String FRAGMENT_DEAL = "deal";

    /**
     * Public key; GalleryFragment writes the same literal string under its own arguments.
     */
    public static final String FRAGMENT_POSITION_IN_PAGER = "position_in_pager";

    /**
     * Read from the arguments; the link handling, the tracking tags, the custom dimension and the
     * loaded URL all depend on it.
     */
    private Deal deal;

    /**
     * Compared with the view pager's current item to tell whether this page is the one on screen.
     */
    private int positionFragmentInPager;

    /***
     * Interface Methods
     */

    /***
     * factory of the class
     */
    public static DealFragment newInstance(Deal deal, int positionFragmentInPager) {
        // Values travel through the arguments bundle rather than fields, so onCreate can read them
        // back.
        DealFragment fragment = new DealFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_DEAL, deal);
        args.putInt(FRAGMENT_POSITION_IN_PAGER, positionFragmentInPager);
        fragment.setArguments(args);

        return fragment;
    }

    /***
     * Method where we initialize the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            deal = bundle.getParcelable(FRAGMENT_DEAL);
            // Falls back to position 0 when the key is missing.
            positionFragmentInPager = bundle.getInt(FRAGMENT_POSITION_IN_PAGER, 0);
            // The code string passed here is used as it stands.
            smartInfo = SmartHelper.createDefaultSmart("499823");
        }
    }

    /***
     * UI creation
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deal, container,
                false);

        if (v != null) {
            // The cast in loadVideoView and getWebView needs this view to be a
            // VideoEnabledWebView, or it throws ClassCastException.
            webview = (WebView) v.findViewById(R.id.webview_deal);
        }

        return v;
    }

    /***
     * UI logic
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing is set up or loaded when the layout has no WebView.
        if (webview != null) {
            loadSmartAd();
            webview.getSettings().setJavaScriptEnabled(true);

            // Every tapped link passes through this client instead of loading inside the WebView.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // A null url skips all handling but still returns true.
                    if (url != null) {

                        // The lowercased copy is used for matching and for reading the googletag
                        // parameter and the id. The internal and external values come from the original url.
                        String urlString = url.toLowerCase(Locale.getDefault());

                        try{
                            // Tracking runs for every non-null url, before the branch that picks
                            // the navigation.
                            String tagEventGA = Uri.parse(urlString).getQueryParameter("googletag");
                            // Without a googletag parameter the tag is built from the deal id: for
                            // deal id 12 it becomes "deal-action-12".
                            if(tagEventGA == null || tagEventGA.isEmpty()) tagEventGA = "deal-action-"+deal.getDealId();
                            // When the activity was opened from a notification for this same deal,
                            // "-" plus the message id is appended. The flag is then cleared, so
                            // only the first tracked tap carries that suffix.
                            if(((DealActivity) getActivity()).isFromNotifEvent() && ((DealActivity) getActivity()).getOfferId() == deal.getDealId()) {
                                tagEventGA += "-"+ ((DealActivity) getActivity()).getMessageId();
                                ((DealActivity) getActivity()).setFromNotifEvent(false);
                            }
                            // Any exception here is caught below, so a tracking failure never
                            // blocks navigation.
                            AnalyticsTracker.sendEvent(getActivity(), "daily-deal-action", tagEventGA, "daily-deal");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Matching uses the lowercased copy, so the scheme and host match in any
                        // case.
                        if (urlString.contains("marmiton://url?")) {
                            // webviews of the application
                            String urlInternal = Uri.parse(url).getQueryParameter("internal");
                            String urlExternal = Uri.parse(url).getQueryParameter("external");

                            // When both parameters are present, internal wins; when neither is,
                            // nothing is opened.
                            if (!TextUtils.isEmpty(urlInternal)) {
                                // this is an internal webview
                                Intent i = new Intent(getActivity(), WebViewActivity.class);
                                i.putExtra("webview_url", urlInternal);
                                i.putExtra("webview_title", deal.getTitle());
                                i.putExtra("webview_type", DrawerVirtualEnum.FULL_WEBVIEW.ordinal());
                                startActivity(i);

                                // booleans set to true if we leave the app
                                DealActivity dealActivity = ((DealActivity) getActivity());
                                if (dealActivity != null) {
                                    dealActivity.setStartActivityForResultNetMetrix(true);
                                }
                            } else if (!TextUtils.isEmpty(urlExternal)) {
                                // this is an link to open in an external browser
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(urlExternal));
                                // Unlike the fallback branch below, this start is not wrapped in a
                                // try.
                                startActivity(i);

                                // booleans set to true if we leave the app
                                DealActivity dealActivity = ((DealActivity) getActivity());
                                if (dealActivity != null) {
                                    dealActivity.setStartActivityForResultNetMetrix(true);
                                }
                            }
                        } else if (urlString.contains("marmiton://recipe?")) {
                            // deep-link to a recipe
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            String id = Uri.parse(urlString).getQueryParameter("id");
                            i.setData(Uri.parse("marmiton://recipe?id=" + id));
                            // The message id is passed on only when it is non-empty and the
                            // activity's offer matches this deal.
                            if (!TextUtils.isEmpty(((SmartActivity) getActivity()).getMessageId()) &&
                                    ((DealActivity) getActivity()).getOfferId() == deal.getDealId()) {
                                i.putExtra("messageID", ((SmartActivity) getActivity()).getMessageId());
                            }
                            startActivity(i);
                        } else {

                            // outside webviews, using native webbrowser
                            // boolean set to true if we leave the app
                            DealActivity dealActivity = ((DealActivity) getActivity());
                            // The flag is set before the launch, so it stays set even when no app
                            // can handle the URL.
                            if (dealActivity != null) {
                                dealActivity.setStartActivityForResultNetMetrix(true);
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            // Catching ActivityNotFoundException keeps a URL no installed app can
                            // open from crashing the fragment.
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Returning true for every url means the WebView never navigates away from the
                    // deal page by itself.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    // Shows a short toast, then lets the base class handle the error as well.
                    Toast.makeText(getActivity(), com.calvifen.common.R.string.error_loading, Toast.LENGTH_SHORT).show();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });

            // Runs before loadUrl, so the fullscreen video client is in place before the page
            // starts loading.
            loadVideoView();

            // loading of the html content
            webview.loadUrl(deal.getWebUrl());

        }
    }

    /***
     * Destroy the fragment
     */
    @Override
    public void onDestroy() {
        if (webview != null) {
            // Destroyed before super.onDestroy so the WebView's resources are freed while the
            // fragment still holds it.
            webview.destroy();
        }

        super.onDestroy();
    }

    /***
     * Pause the fragment
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            // Forwarding the pause stops the page's JavaScript and media work while the fragment
            // is not in front.
            webview.onPause();
        }
    }

    /***
     * Resume the fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

    /***
     * set up the video-capable chrome client of the webview
     */
    private void loadVideoView(){

        View v = getView();
        if (v != null) {

            // Both layouts come from the fragment's own view and are handed to the chrome client,
            // which swaps between them for fullscreen video.
            View nonVideoLayout = getView().findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = (ViewGroup) getView().findViewById(R.id.videoLayout);
            // Case RichMedia, insert VideoEnabledWebChromeClient in webChomeClient of WebView
            VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, (VideoEnabledWebView) webview)
            {

                // Progress updates are ignored by this client.
                @Override
                public void onProgressChanged(WebView view, int progress)
                {

                }
            };

            webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
            {
                @Override
                public void toggledFullscreen(boolean fullscreen)
                {
                    // Entering fullscreen hides the action bar, adds the fullscreen and
                    // keep-screen-on window flags and dims the system bars on API 14 and up.
                    // Leaving clears the same flags with AND-NOT and resets the visibility to 0.
                    if (fullscreen)
                    {
                        ((DealActivity) getActivity()).getSupportActionBar().hide();

                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        // OR-ing keeps every other window flag already set.
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivity().getWindow().setAttributes(attrs);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
                            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                    }
                    else
                    {
                        ((DealActivity) getActivity()).getSupportActionBar().show();

                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivity().getWindow().setAttributes(attrs);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
                            getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
                        }
                    }

                    // notify listeners (Activities for instance) that this player status change
                    ((DealActivity) getActivity()).toggleFullscreen(fullscreen);
                }
            });

            // Case RichMedia, register webview in Activity to manage lifecycle
            if(((DealActivity) getActivity()).getVideoEnabledWebView() == null){
                ((DealActivity) getActivity()).registerWebviewPlayer(((VideoEnabledWebView)webview), webChromeClient);
            }

            webview.setWebChromeClient(webChromeClient);
        }
    }

    /***
     * load smart ad in DealActivity, for the visible fragment only
     */
    public void loadSmartAd() {
        DealActivity activity = ((DealActivity) getActivity());
        // Pages built off screen fail this check, so they never overwrite the ad info of the page
        // being shown.
        if (activity != null && activity.getViewPager() != null && activity.getViewPager().getCurrentItem() == positionFragmentInPager) {

            activity.setGoogleAnalyticsListener(this);

            // smartInfo must already exist from onCreate; it is marked master before it is handed
            // over.
            smartInfo.setMaster(true);

            // The info is set before the activity's load call, so that load uses this deal's ad
            // info.
            activity.setSmartInfo(smartInfo);

            ((DealActivity) getActivity()).loadSmartAd();
        }
    }

    @Override
    public String getScreen() {
        return "daily-deal";
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        HashMap<Integer, String> customDimensions = new HashMap<>();
        // Dimension 4 holds the deal id, for example "12". When the activity was opened from a
        // notification screen it becomes "12-" plus the message id, and the flag is cleared so
        // only the first report carries it.
        if (((DealActivity) getActivity()).isFromNotifScreen()) {
            customDimensions.put(4, String.valueOf(deal.getDealId()) + "-" + ((DealActivity) getActivity()).getMessageId());
            ((DealActivity) getActivity()).setFromNotifScreen(false);
        }else{
            customDimensions.put(4, String.valueOf(deal.getDealId()));
        }
        return customDimensions;
    }

    /***
     * accessors
     */

    public Deal getDeal() {
        return deal;
    }

    public VideoEnabledWebView getWebView(){
        // The cast requires the layout's WebView to be a VideoEnabledWebView.
        return (VideoEnabledWebView)webview;
    }

}
