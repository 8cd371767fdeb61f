/*
 * Shows daily deals in a swipeable pager, loading them from the server in pages and adding older
 * or newer pages as the user nears either end. Volley requests report back to onResponse or
 * onErrorResponse, which build or extend the shared deals list and the pager adapter and switch
 * between the loading, content and error views. The adapterState field lets only one paging
 * request run at a time, and the stored prev and next links come from the latest response.
 * Deeplinks and notifications can aim at one offer by id: the pager jumps to it if it is already
 * loaded, otherwise the list is dropped and refetched around it. Share buttons for Facebook,
 * Twitter and email act on whichever deal is on screen.
 */
package com.calvifen.marmiton.activities;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.android.world.component.FacebookAction;
import com.calvifen.common.enums.AdapterEnum;
import com.calvifen.common.enums.AnimationEnum;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.common.util.NotificationListener;
import com.calvifen.marmiton.R;
import com.calvifen.marmiton.adapter.AdapterListener;
import com.calvifen.marmiton.adapter.DealFragmentPagerAdapter;
import com.calvifen.marmiton.fragment.DealFragment;
import com.calvifen.marmiton.object.Deal;
import com.calvifen.marmiton.old.component.MarmitonActivity;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.task.DealJsonRequest;
import com.calvifen.marmiton.util.UrlGenerator;
import com.calvifen.marmiton.view.VideoEnabledWebChromeClient;
import com.calvifen.marmiton.view.VideoEnabledWebView;
import com.facebook.Session;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DealActivity extends MarmitonActivity implements Response.ErrorListener, Response.Listener<ArrayList<Deal>>,
        AdapterListener, SwipeRefreshLayout.OnRefreshListener, DeeplinkListener, NotificationListener {

    private SwipeRefreshLayout swipeLayout;
    /**
     * The latest request sent; onResponse reads the "prev" and "next" paging links from it, so it
     * must be the request that produced the response being handled.
     */
    private DealJsonRequest request;

    private ViewPager viewPager;
    /**
     * Built once per fresh list in onResponse and set to null when a deeplinked offer forces a
     * reload.
     */
    private DealFragmentPagerAdapter adapter;
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
    private VideoEnabledWebView videoEnabledWebView;
    private ImageView prevImage;
    private ImageView nextImage;
    private TextView errorView;
    private RelativeLayout contentLayout;
    private ProgressBar loadingView;

    private ArrayList<Deal> deals;
    /**
     * NONE means no paging request is in flight; DOWNLOADING_NEXT or DOWNLOADING_PREV tells
     * onResponse whether to append or prepend the returned deals.
     */
    private AdapterEnum adapterState = AdapterEnum.NONE;
    /**
     * Index of the deal to show once the list is loaded, taken from the launch intent, a
     * notification, or the index where a targeted offer was found.
     */
    private int position = 0;
    /**
     * Id of an offer asked for by deeplink or notification; 0 means none.
     */
    private int offerId = 0;
    private boolean fromNotifEvent = false;
    private boolean fromNotifScreen = false;
    /**
     * While true, loadSmartAd does nothing, so programmatic page jumps don't trigger extra ad
     * loads; onPageSelected sets it back to false.
     */
    private boolean pagerInitialisation = false;
    /**
     * Set once a share has been started; onResume then calls loadGoogleAnalytics before
     * super.onResume.
     */
    private boolean startActivityForResultNetMetrix = false;
    /**
     * Paging URLs from the last response; an empty or null link stops loadNextItems or
     * loadPrevItems from sending a request.
     */
    private String nextLink;
    private String prevLink;

    /**
     * Moves the pager one page forward, but only while a next deal exists.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(viewPager != null) {
                int nextPosition = viewPager.getCurrentItem();
                nextPosition++;
                if(deals != null && nextPosition < deals.size()) {
                    viewPager.setCurrentItem(nextPosition, true);
                }
            }
        }
    };

    /**
     * Moves the pager one page back, stopping at the first page.
     */
    private View.OnClickListener prevListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(viewPager != null) {
                int prevPosition = viewPager.getCurrentItem();
                prevPosition--;
                if(deals != null && prevPosition >= 0) {
                    viewPager.setCurrentItem(prevPosition, true);
                }
            }
        }
    };

    /**
     * Starts as ANIMATING so the arrows can show before their fade-out runs; once it is ENDED the
     * arrows stay hidden on every later page change.
     */
    private AnimationEnum animationArrowState = AnimationEnum.ANIMATING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);

        setTitle(R.string.activity_deal_title);

        // Get views
        viewPager = (ViewPager) findViewById(R.id.pager_deal);
        errorView = (TextView) findViewById(R.id.text_error);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        nextImage = (ImageView) findViewById(R.id.image_next_offer);
        nextImage.setOnClickListener(nextListener);
        prevImage = (ImageView) findViewById(R.id.image_prev_offer);
        prevImage.setOnClickListener(prevListener);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.marmiton_main, R.color.actionbar_icon_color,
                                            R.color.marmiton_main, R.color.actionbar_icon_color);

        loadingView = (ProgressBar) findViewById(R.id.progressbar_loading);

        // Get information from first activity
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Index of the deal picked in the calling screen, 0 if the intent has none.
            position = getIntent().getExtras().getInt("offer_position", 0);
        }

        // offerId is still 0 at this point, so the first page of deals is requested.
        if(offerId == 0) {
            request = new DealJsonRequest(Request.Method.GET, UrlGenerator.getDeals(1), null, this, this);
            MarmitonApplication.getInstance().addToRequestQueue(request);
        }

        // Set after the request is queued so its response appends and then stores the next link,
        // and the state returns to NONE.
        adapterState = AdapterEnum.DOWNLOADING_NEXT;

        /**
         * SHARE BUTTON FACEBOOK
         */
        final TextView facebookText = (TextView) findViewById(R.id.text_facebook);
        if (facebookText != null) {
            facebookText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Deal deal = getCurrentDeal();
                    if (deal != null) {
                        AnalyticsTracker.sendEventShare(DealActivity.this, "daily-deal-action", "share-fb-tapped-" + deal.getDealId(), "daily-deal");
                        // Builds the Facebook share from the deal's sharing fields, in the order
                        // name, description, link, caption.
                        FacebookAction.putShare(DealActivity.this, deal.getSharing().getFacebookName(), deal.getSharing().getFacebookDescription(), deal.getSharing().getFacebookLink(), deal.getSharing().getFacebookCaption());
                        startActivityForResultNetMetrix = true;
                    }
                }
            });
        }

        /**
         * SHARE BUTTON TWITTER
         */
        final TextView twitterText = (TextView) findViewById(R.id.text_twitter);
        if(twitterText != null) {
            twitterText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Deal deal = getCurrentDeal();
                    if(deal != null) {
                        // Twitter sharing downloads a picture, so it runs as an AsyncTask off the
                        // main thread.
                        TwitterShare twitterShare = new TwitterShare();
                        twitterShare.execute();
                    }
                }
            });
        }

        /**
         * SHARE BUTTON EMAIL
         */
        final TextView emailText = (TextView) findViewById(R.id.text_email);
        if (emailText != null) {
            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Deal deal = getCurrentDeal();
                    if (deal != null) {
                        try {
                            AnalyticsTracker.sendEventShare(DealActivity.this, "daily-deal-action", "share-email-tapped-" + deal.getDealId(), "daily-deal");

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, deal.getSharing().getMailSubject());
                            // Turns each literal backslash-n pair in the server text into a real
                            // line break, so "Hi\nBye" becomes two lines.
                            emailIntent.putExtra(Intent.EXTRA_TEXT, deal.getSharing().getMailBody().replace("\\n", "\n"));
                            DealActivity.this.startActivity(emailIntent);
                            // Marks that a share screen was opened so onResume reloads analytics
                            // when the user comes back.
                            startActivityForResultNetMetrix = true;
                        } catch (ActivityNotFoundException e) {
                            // No app can handle message/rfc822, so the user gets a toast instead
                            // of a crash.
                            e.printStackTrace();
                            Toast.makeText(DealActivity.this, R.string.activity_deal_share_email_not_installed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // Until the first response or error arrives, only the progress bar is visible.
        showLoadingView();
    }

    @Override
    protected void onResume() {

        // Send screen to NetMetrix
        if(startActivityForResultNetMetrix) {
            // netMetrixActivated is turned off around loadGoogleAnalytics and set back to true
            // after super.onResume, so the base class sees it as false only for this forced
            // reload.
            netMetrixActivated = false;
            super.loadGoogleAnalytics();
        }

        super.onResume();

        netMetrixActivated = true;

        // A launch from a push notification is known by a "messageID" extra, or by both
        // "batchPushPayload" and "fromPush".
        Intent intent = getIntent();
        if (intent.hasExtra("messageID") ||
                (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {

            AnalyticsManager.getInstance().onLaunchFromNotification(
                    getApplicationContext(),
                    getString(R.string.auf_notification_deal),
                    String.valueOf(offerId));
            // Removing these extras makes later resumes of the same intent skip the notification
            // event; the "batchPushPayload" extra is kept, so the second check fails once
            // "fromPush" is gone.
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Change subjects to original state
        if(videoEnabledWebChromeClient != null) {
            // Lets the chrome client leave any fullscreen video before the activity goes away; its
            // return value is ignored here.
            videoEnabledWebChromeClient.onBackPressed();
        }
    }

    /**
     * Deeplink
     */
    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        // Only links with the app's own scheme are handled; others are ignored, including by
        // analytics.
        if (deeplink.startsWith(getString(R.string.deeplink_scheme))) {

            // Extract the offer id from the deeplink
            Uri uri = Uri.parse(deeplink);
            // A link without a numeric id parameter is read as an id of 0, which leaves the
            // current list alone.
            try {
                offerId = Integer.valueOf(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                offerId = 0;
            }

            // Jumps to the offer or reloads around it only for a real id; an id of 0 leaves the
            // list as it is.
            if (offerId != 0) {
                onExternalReceive();
            }

            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
        }
    }

    /**
     * Notification
     */
    @Override
    public void onNotificationReceive(@NonNull Bundle bundle) {
        // Extract communication info from the notification bundle
        position = bundle.getInt("offer_position", 0);
        // An offer id of 0 means the notification targets no offer, and the notification flags
        // stay unset.
        offerId = bundle.getInt("offer_id", 0);
        if (offerId != 0) {
            fromNotifEvent = true;
            fromNotifScreen = true;
            onExternalReceive();
        }
    }

    /**
     * As the deeplink and notification feature are implemented, we must take into a account,
     * basically we check if the offer targeted already in the dataset of not.
     * If not we fetch a server call with the offerId.
     */
    private void onExternalReceive() {
        // Check if the position of the deeplink offer (with the index of the selected offer on the offer list) is already selected
        // If already selected we hide the pagerLoading
        pagerInitialisation = true;
        // Looks for the targeted offer by id in the loaded deals; a match returns early and needs
        // no network call.
        if(deals != null) {
            for (int i = 0; i < deals.size(); i++) {
                Deal deal = deals.get(i);
                if (deal.getDealId() == offerId) {
                    position = i;
                    // Verify if this listener will stop pagerLoading
                    if (position == viewPager.getCurrentItem()) {
                        pagerInitialisation = false;
                    } else {
                        pagerInitialisation = true;
                        // Jumps without animation; the flag stays true until onPageSelected runs,
                        // so the jump triggers no extra ad load here.
                        viewPager.setCurrentItem(i, false);
                    }
                    return;
                }
            }
        }

        // The deeplinked offer is not in the dataset
        // We reset datas and refetch new data
        deals = null;
        adapter = null;
        this.smartInfo = null;
        request = new DealJsonRequest(Request.Method.GET, UrlGenerator.getDealSearch(offerId), null, this, this);
        // The search is sent without touching adapterState, so the response is read as a fresh
        // list.
        MarmitonApplication.getInstance().addToRequestQueue(request, false);
    }

    @Override
    public void onBackPressed() {
        // Hook the back button to use the VideoEnableWebChromeClient
        if(videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.onBackPressed()) {
            // The chrome client consumed the event, for example by leaving fullscreen video
        } else if(videoEnabledWebChromeClient != null
                && videoEnabledWebView != null && videoEnabledWebView.canGoBack()) {
            // A web view with history goes back one page before the activity itself handles back.
            videoEnabledWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Prefers the deal held by the fragment on screen and falls back to the adapter's data for
     * that index; returns null while no adapter exists.
     */
    private Deal getCurrentDeal() {
        // We test to get current deal from the current web view loaded
        // If we fails we use the data send by the server
        Deal deal = null;
        if(adapter != null && viewPager != null) {
            DealFragment frag = adapter.getFragment(viewPager.getCurrentItem());
            if(frag != null && frag.getDeal() != null) {
                deal = frag.getDeal();
            }
            else {
                deal = adapter.getDeal(viewPager.getCurrentItem());
            }
        }

        return deal;
    }

    /**
     * animateArrow fades out the arrow and moves it out of the screen after a delay
     */
    private void animateArrow(final ImageView layoutArrow, int animationResource) {
        // Fade and move share the same 4000 ms start offset, so the arrow stays still for four
        // seconds, fades over 1.7 s and slides out over 2 s.
        if(layoutArrow != null) {
            layoutArrow.clearAnimation();

            int startOffset = 4000;

            // false means each child keeps its own interpolator instead of sharing the set's.
            AnimationSet animation = new AnimationSet(false);

            Animation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
            animationFadeOut.setInterpolator(new AccelerateInterpolator());
            animationFadeOut.setStartOffset(startOffset);
            animationFadeOut.setDuration(1700);
            animation.addAnimation(animationFadeOut);


            Animation animationMoveOut;
            animationMoveOut = AnimationUtils.loadAnimation(this, animationResource);
            // The move animation is optional; without it the arrow only fades before being hidden.
            if(animationMoveOut != null) {
                animationMoveOut.setInterpolator(new AccelerateInterpolator());
                animationMoveOut.setStartOffset(startOffset);
                animationMoveOut.setDuration(2000);
                animation.addAnimation(animationMoveOut);
            }

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The arrow is hidden for good once the animation ends, and the ENDED state
                    // keeps onPageSelected from showing it again.
                    layoutArrow.setVisibility(View.GONE);
                    animationArrowState = AnimationEnum.ENDED;
                }

                @Override public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationStart(Animation animation) {
                    animationArrowState = AnimationEnum.ANIMATING;
                }
            });

            layoutArrow.setAnimation(animation);

        }

    }

    /**
     * Only the error view and the swipe layout show, so pull-to-refresh is offered only after a
     * failed load.
     */
    protected void showErrorView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if(swipeLayout != null) {
            swipeLayout.setVisibility(View.VISIBLE);
        }
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The three show methods each leave just one of content, error or loading visible; here the
     * swipe layout is hidden with the error text.
     */
    protected void showContentView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingView() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the active Facebook session, which the Facebook share flow relies
        // on.
        Session.getActiveSession().onActivityResult(DealActivity.this, requestCode, resultCode, data);
    }

    /**
     * Called by deal fragments to hand over the web view and chrome client that back handling and
     * onDestroy work with.
     */
    public void registerWebviewPlayer(VideoEnabledWebView videoEnabledWebView, VideoEnabledWebChromeClient videoEnabledWebChromeClient) {
        this.videoEnabledWebView = videoEnabledWebView;
        this.videoEnabledWebChromeClient = videoEnabledWebChromeClient;
    }

    /**
     * true hides the share bar and separator for fullscreen video and logs a video-player screen;
     * false shows them again and reloads the ad of the current fragment.
     */
    public void toggleFullscreen(boolean toggleFullscreen) {
        if(findViewById(R.id.layout_share) != null) {
            findViewById(R.id.layout_share).setVisibility(toggleFullscreen ? View.GONE : View.VISIBLE);
        }
        if(findViewById(R.id.separator) != null) {
            findViewById(R.id.separator).setVisibility(toggleFullscreen ? View.GONE : View.VISIBLE);
        }
        if(toggleFullscreen) {
            AnalyticsTracker.sendScreen(this, "video-player");
        }
        else if(adapter != null){
            DealFragment frag = adapter.getFragment(viewPager.getCurrentItem());
            frag.loadSmartAd();
        }
    }

    // Main network callback
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Stops the pull-to-refresh spinner whether or not any deals are shown.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        // A failed paging request keeps the loaded deals on screen; the error view appears only
        // when nothing is loaded.
        if(deals == null || deals.isEmpty()) {
            showErrorView();
        }
        // Back to NONE, so a later paging request can try again.
        adapterState = AdapterEnum.NONE;
    }

    @Override
    public void onResponse(ArrayList<Deal> dealsResponce) {
        // The content view is shown even when the response list is empty.
        showContentView();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }

        //verify if the adapter is still empty
        if(deals != null && !deals.isEmpty()) {
            if(adapterState == AdapterEnum.DOWNLOADING_NEXT) {
                deals.addAll(dealsResponce);
                adapter.notifyDataSetChanged();
            }
            else if(adapterState == AdapterEnum.DOWNLOADING_PREV) {
                // Prepending moves every loaded deal to a higher index, so the pager jumps ahead
                // by the number added: viewing index 2 with 10 new deals, it moves to 12 and the
                // same deal stays on screen.
                deals.addAll(0, dealsResponce);
                adapter.notifyDataSetChanged();
                pagerInitialisation = true;//this boolean will enable us to avoid an extra request to loadSmartAd
                int itemCurrentPosition = viewPager.getCurrentItem();
                viewPager.setCurrentItem(itemCurrentPosition + dealsResponce.size(), false);
                pagerInitialisation = false;
            }
        }
        // Deals never loaded
        else {
            deals = dealsResponce;
            if (viewPager != null) {
                pagerInitialisation = true;
                // Finds the targeted offer in the new list; if no deal matches, position keeps its
                // earlier value.
                for (int i = 0; i < dealsResponce.size(); i++) {
                    Deal deal = dealsResponce.get(i);
                    if (deal.getDealId() == offerId) {
                        position = i;
                        break;
                    }
                }
                // Index 0 is the pager's starting page, so the jump below selects no new page and
                // the flag has to be cleared here.
                if(position == 0) {
                    pagerInitialisation = false;
                }
                // Both links are stored for a fresh list; lines below may overwrite one of them
                // again by adapterState.
                prevLink = request.getLink("prev");
                nextLink = request.getLink("next");
                adapter = new DealFragmentPagerAdapter(getSupportFragmentManager(), deals, this);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                    @Override public void onPageScrollStateChanged(int state) { }
                    @Override
                    public void onPageSelected(int selected) {
                        // Hide the display arrow if we are on the first item of not
                        prevImage.setVisibility(animationArrowState == AnimationEnum.ANIMATING && selected > 0 ? View.VISIBLE : View.GONE);
                        nextImage.setVisibility(animationArrowState == AnimationEnum.ANIMATING && deals != null && selected < deals.size() ? View.VISIBLE : View.GONE);

                        // Try to pause and resume all webview if we are out of sight
                        if(adapter != null) {
                            // Pauses the web views on both neighbouring pages and resumes the
                            // selected one, so only the deal on screen keeps playing.
                            if(selected - 1 >= 0 && adapter.getFragment(selected - 1) != null) {
                                adapter.getFragment(selected - 1).getWebView().onPause();
                            }
                            if(adapter.getFragment(selected + 1) != null) {
                                adapter.getFragment(selected + 1).getWebView().onPause();
                            }
                            if(adapter.getFragment(selected) != null) {
                                adapter.getFragment(selected).getWebView().onResume();
                                adapter.getFragment(selected).loadSmartAd();
                            }
                        }

                        // Any programmatic jump is done once a page has been selected, so later ad
                        // loads go through.
                        pagerInitialisation = false;
                    }
                });
                // Clearing the adapter first detaches the pager from any previous adapter before
                // the new one is set.
                viewPager.setAdapter(null);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position, false);

                // Animate differently prev and next layout
                animateArrow(prevImage, R.anim.push_left_out);
                animateArrow(nextImage, R.anim.push_right_out);

                //Init display or not of an action layout if it's the last or first item
                prevImage.setVisibility(animationArrowState == AnimationEnum.ANIMATING && position > 0 ? View.VISIBLE : View.GONE);
                nextImage.setVisibility(animationArrowState == AnimationEnum.ANIMATING && deals != null && position < deals.size() ? View.VISIBLE : View.GONE);
                prevImage.bringToFront();
                nextImage.bringToFront();
                // Registers the shown fragment's web view for back handling when that fragment
                // already exists.
                if(adapter.getFragment(position) != null && adapter.getFragment(position).getWebView() != null) {
                    videoEnabledWebView = adapter.getFragment(position).getWebView();
                }
            }
        }
        // Refreshes the paging link in the direction just loaded; for a first load the state is
        // DOWNLOADING_NEXT from onCreate.
        if(adapterState == AdapterEnum.DOWNLOADING_NEXT) {
            nextLink = request.getLink("next");
        }
        if(adapterState == AdapterEnum.DOWNLOADING_PREV) {
            prevLink = request.getLink("prev");
        }
        // Back to NONE so the next paging call from the adapter can send a request.
        adapterState = AdapterEnum.NONE;
    }

    // Pager navigations
    @Override
    public void loadNextItems() {
        // Ignored while another paging request runs or when the server gave no next link.
        if(adapterState == AdapterEnum.NONE && ! TextUtils.isEmpty(nextLink)) {
            adapterState = AdapterEnum.DOWNLOADING_NEXT;
            request = new DealJsonRequest(Request.Method.GET, nextLink, null, this, this);
            MarmitonApplication.getInstance().addToRequestQueue(request, false);
        }
    }

    @Override
    public void loadPrevItems() {
        // Same guard as loadNextItems, for the earlier page.
        if(adapterState == AdapterEnum.NONE && ! TextUtils.isEmpty(prevLink)) {
            adapterState = AdapterEnum.DOWNLOADING_PREV;
            request = new DealJsonRequest(Request.Method.GET, prevLink, null, this, this);
            MarmitonApplication.getInstance().addToRequestQueue(request, false);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads from page 1; adapterState is not changed, so the response is handled by that
        // state.
        request = new DealJsonRequest(Request.Method.GET, UrlGenerator.getDeals(1), null, this, this);
        MarmitonApplication.getInstance().addToRequestQueue(request);

        if(deals != null) {
            // Clearing rather than nulling still sends the next onResponse to the rebuild branch,
            // since an empty list counts as never loaded.
            deals.clear();
        }
    }

    @Override
    public void loadSmartAd() {
        // Skips ad loads during programmatic page changes, which would otherwise load the ad
        // twice.
        if (! pagerInitialisation) {
            super.loadSmartAd();
        }
    }

    /**
     * Getters / Setters
     */

    public VideoEnabledWebView getVideoEnabledWebView() {
        return videoEnabledWebView;
    }

    public boolean isFromNotifScreen() {
        return fromNotifScreen;
    }

    public void setFromNotifScreen(boolean fromNotifScreen) {
        this.fromNotifScreen = fromNotifScreen;
    }

    public boolean isFromNotifEvent() {
        return fromNotifEvent;
    }

    public void setFromNotifEvent(boolean fromNotifEvent) {
        this.fromNotifEvent = fromNotifEvent;
    }

    public int getOfferId() {
        return offerId;
    }

    @Override
    public String getMessageId() {
        // Returns the message id kept by the base activity.
        return super.messageId;
    }

    public void setStartActivityForResultNetMetrix(boolean startActivityForResultNetMetrix) {
        this.startActivityForResultNetMetrix = startActivityForResultNetMetrix;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Inner class for sharing tweet in background thread
     */
    private class TwitterShare extends AsyncTask<Void, Void, Void> {

        /**
         * Set to false when the chooser cannot be built, so onPostExecute, back on the main
         * thread, shows the not-installed toast.
         */
        private boolean hasTwitter = true;

        @Override
        protected Void doInBackground(Void... voids) {
            Deal deal = getCurrentDeal();

            if(deal != null) {
                AnalyticsTracker.sendEventShare(DealActivity.this, "daily-deal-action", "share-twitter-tapped-" + deal.getDealId(), "daily-deal");

                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                // Lists every activity that can receive an image share; only those whose package
                // or class name contains "twitter" are kept below.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("image/*");

                        if (info.activityInfo.packageName.toLowerCase().contains("twitter") || info.activityInfo.name.toLowerCase().contains("twitter")) {
                            targetedShare.putExtra(Intent.EXTRA_TEXT, deal.getSharing().getTwitterText());

                            URL url;
                            Bitmap myBitmap;
                            try {
                                // Downloads the deal's Twitter picture and closes the stream and
                                // the connection even when decoding fails.
                                url = new URL(deal.getSharing().getTwitterPicture());
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                try {
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    try {
                                        myBitmap = BitmapFactory.decodeStream(input);
                                    } finally {
                                        input.close();
                                    }
                                } finally {
                                    connection.disconnect();
                                }
                                // Saves the bitmap to the media store so it can be passed as a
                                // content URI; a null path sends the share with text only.
                                String screenshotPath = MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "", null);
                                if (screenshotPath != null) {
                                    Uri screenshotUri = Uri.parse(screenshotPath);
                                    targetedShare.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }


                    try {
                        // The first Twitter intent heads the chooser and the rest become extra
                        // choices; with no Twitter app the list is empty, remove(0) throws, and
                        // the catch marks Twitter as missing.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                        startActivity(chooserIntent);

                    } catch (Exception e) {
                        hasTwitter = false;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(!hasTwitter) {
                Toast.makeText(DealActivity.this, R.string.activity_deal_share_twitter_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
