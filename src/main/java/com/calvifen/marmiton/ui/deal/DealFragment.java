package com.calvifen.marmiton.ui.deal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.webview.CustomTabsActivity;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.view.VideoEnabledWebChromeClient;
import com.calvifen.marmiton.base.view.VideoEnabledWebView;
import com.batch.android.Batch;

import java.util.Locale;

public class DealFragment extends Fragment {

	private static final int LAYOUT_RES_ID = R.layout.fragment_deal;
	/**
	 * Argument key under which newInstance stores the Deal and onCreate reads it back.
	 */
	protected static final String FRAGMENT_DEAL = "deal";

    private WebView webview;
    private Deal deal;

    public static DealFragment newInstance(Deal deal) {
		DealFragment dealFragment = new DealFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(FRAGMENT_DEAL, deal);
		dealFragment.setArguments(bundle);
		return dealFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        final Bundle bundle = getArguments();
        if(bundle != null) {
            // getParcelable returns null when the key is absent, leaving deal null.
            deal = bundle.getParcelable(FRAGMENT_DEAL);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LAYOUT_RES_ID, container, false);
		Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        if(view != null) {
            // The cast requires the layout's view to be a WebView; getWebView and loadVideoView
            // further cast it to VideoEnabledWebView.
            webview = (WebView) view.findViewById(R.id.webview_deal);
        }
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        if(webview != null) {

            final WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);

            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Per-deal events are sent only for a deal with a non-negative ID.
                    if(deal != null && deal.getDealID() >= 0){
                        GAHelper.sendEvent(getContext(), "daily-deal", "statistics", "daily-deal-action", String.format(Locale.getDefault(), "deal-action-%d", deal.getDealID()));
                        Batch.User.trackEvent(BatchHelper.CLICKED_PEPITE, "" + deal.getDealID());
                    }


                    // A null url skips all routing, yet the method still returns true, so nothing
                    // is loaded.
                    if(url != null) {
                        // Lowercasing the whole URL also lowercases the query values read below
                        // ("googletag", "id"). The "internal" and "external" targets and the last
                        // branch use the original url.
                        final String link = url.toLowerCase(Locale.getDefault());

                        try {
                            final String dealAction = Uri.parse(link).getQueryParameter("googletag");
                            final String dealName = TextUtils.isEmpty(dealAction) ? "deal-action-" + deal.getDealID() : dealAction;
                            GAHelper.sendUnknowEvent(getActivity(), "recipe-sheet", "statistics", dealName, "daily-deal");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // contains() matches the marker anywhere in the link, and the lowercasing
                        // makes the scheme case irrelevant.
                        if (link.contains("marmiton://url?")) {   //Custom tabs
                            final String internalLink = Uri.parse(url).getQueryParameter("internal");
                            final String externalLink = Uri.parse(url).getQueryParameter("external");
                            // internal wins over external; when both are missing or empty, nothing
                            // is opened.
                            if(!TextUtils.isEmpty(internalLink)) {  // if this is internal marmiton link we should open it in app
                                Intent intent = new Intent(getActivity(), CustomTabsActivity.class);
                                intent.setData(Uri.parse(internalLink));
                                startActivity(intent);

                            } else if(!TextUtils.isEmpty(externalLink)){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(externalLink));
                                startActivity(intent);
                            }
                        } else if(link.contains("marmiton://recipe?")){
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            // A missing id gives null, which parseInt rejects with
                            // NumberFormatException; that is caught, so nothing opens.
                            final String id = Uri.parse(link).getQueryParameter("id");
                            try {
                                final int i = Integer.parseInt(id);

                                // Zero or negative IDs are ignored.
                                if (i <= 0)
                                    return true;

                                intent.setData(Uri.parse("marmiton://recipe?id=" + id));
                                startActivity(intent);

                            } catch(NumberFormatException ex){ ex.printStackTrace(); }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }


                    }

                    // true tells the WebView the app has handled the URL, so the page itself never
                    // navigates, whatever branch ran above.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            // Runs before loadUrl so the chrome client is attached before the page starts loading;
            // getView() is already set inside onViewCreated.
            loadVideoView();

            webview.loadUrl(deal.getWebURL().replace("http://", "https://"));
        }
	}

	@Override
	public void onDestroy() {
        // The WebView is destroyed before the fragment's own teardown.
        if(webview != null)
            webview.destroy();
		super.onDestroy();
		Log.d("MARMITON", "Fragment - onDestroy - (" + getClass().getSimpleName() + ")");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        if(webview != null)
            webview.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        if(webview != null)
            webview.onResume();
	}

    /**
     * Builds the chrome client that handles fullscreen video and hands it, with the WebView, to
     * the hosting DealActivity for back-key handling. It returns early when the fragment has no
     * view.
     */
    private void loadVideoView() {
        final View view = getView();
        if (view == null)
            return;

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);
        //noinspection all
        VideoEnabledWebChromeClient videoEnabledWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, (VideoEnabledWebView) webview)
        {
            // Overridden with an empty body so progress updates are ignored.
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
        };
        videoEnabledWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                // Hide or show the action bar and system UI on full-screen change
                if (fullscreen)
                {
                    // Entering fullscreen hides the action bar, then ORs FLAG_FULLSCREEN and
                    // FLAG_KEEP_SCREEN_ON into the window flags.
                    final ActionBar supportActionBar = ((DealActivity) getActivity()).getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.hide();
                    }
                    WindowManager.LayoutParams attrs = DealFragment.this.getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    // SYSTEM_UI_FLAG_LOW_PROFILE dims the system bars and needs API 14 or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else
                {
                    // Leaving fullscreen reverses each step; the flags are cleared with AND-NOT,
                    // so other window flags stay unchanged.
                    final ActionBar supportActionBar = (((DealActivity) getActivity()).getSupportActionBar());
                    if (supportActionBar != null) {
                        supportActionBar.show();
                    }
                    WindowManager.LayoutParams attrs = DealFragment.this.getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        ((DealActivity) getActivity()).registerWebviewPlayer((VideoEnabledWebView) webview, videoEnabledWebChromeClient);
        // Attached after registration, so the activity already knows the client that will report
        // fullscreen changes.
        webview.setWebChromeClient(videoEnabledWebChromeClient);

    }


    public Deal getDeal() {
        return deal;
    }

    /**
     * Throws ClassCastException if the layout's WebView is not a VideoEnabledWebView.
     */
    public VideoEnabledWebView getWebView(){
        return (VideoEnabledWebView) webview;
    }
}
