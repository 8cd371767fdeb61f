/*
 * Shows a swipeable pager of deals, one DealFragment per page, opening at a deal chosen by an id
 * argument or a deep link. onCreate works out the target id and the analytics source. onResume
 * starts the first load when the list is empty. The shared DealManager listener then adds each
 * response page to the front or back of the deals list and posts the change through ThreadManager.
 * The pager adapter calls loadPrevItems and loadNextItems, which follow the prev and next URLs
 * saved from earlier responses, and the loadDeals state blocks a new request while one is in
 * progress.
 */
package com.calvifen.marmiton.ui.deal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SourceConstants;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponseDynamicPaging;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.manager.DealManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.batch.android.Batch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DealsFragment extends NoSmartFragment implements AdapterListener {

    /**
     * Request kinds for requestDeals: ORIGIN loads the page around targetDealId, while PREV and
     * NEXT follow the saved paging URLs.
     */
    public static final int REQUEST_TYPE_ORIGIN = 0;
    public static final int REQUEST_TYPE_PREV = 1;
    public static final int REQUEST_TYPE_NEXT = 2;

    private View contentView;
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;

    private ViewPager viewPager;
    private DealFragmentPagerAdapter dealAdapter;

    /**
     * Deals in pager order; PREV pages are inserted at index 0 and NEXT pages appended, so a pager
     * position indexes this list directly.
     */
    private ArrayList<Deal> deals = new ArrayList<>();

    /**
     * Deal the pager should open on; 0 when no argument or readable deep-link id was given.
     */
    private int targetDealId;

    /**
     * LoadManager state: IN_PROGRESS and NO_MORE make requestDeals return early, while any other
     * value lets a new request start.
     */
    private int loadDeals;
    /**
     * Kind of the request last sent, read by the listener to decide which paging URL a response
     * updates.
     */
    private int currentRequestType;
    private String prevUrl;
    private String nextUrl;
    /**
     * Source reported with the first tracked deal screen; after that first report it is set back
     * to 2 for every later page.
     */
    private int startSource = 2;
    private String startDeepLink;

    /**
     * Created on the first requestDeals call and reused for every later request.
     */
    private DealManager.DealManagerListener listenerDeals;

    /**
     * Arguments are stored only for a positive id, so newInstance(0, x) gives an empty bundle and
     * onCreate keeps targetDealId 0 and startSource 2.
     */
    public static DealsFragment newInstance(int dealId, int source) {
        DealsFragment fragment = new DealsFragment();
        Bundle args = new Bundle();

        if (dealId > 0) {
            args.putInt("deal_id", dealId);
            args.putInt("source", source);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("deal_id")) {
                targetDealId = bundle.getInt("deal_id");
                // A missing source argument is read as 0 before conversion.
                startSource = SourceConstants.getDealFragmentSourceFromInt(bundle.getInt("source", 0));
            }
            startDeepLink = bundle.getString("deeplink");

            // A non-empty deeplink argument overrides the deal_id argument and can override the
            // source through its viewSource query parameter.
            if (!TextUtils.isEmpty(startDeepLink)) {
                Uri uri = Uri.parse(startDeepLink);
                // A deep link id replaces any deal_id argument; a link without a numeric id resets
                // the target to 0.
                try {
                    targetDealId = Integer.valueOf(uri.getQueryParameter("id"));
                } catch (NumberFormatException e) {
                    targetDealId = 0;
                }
                AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
                if (startDeepLink.contains("viewSource")) {
                    String source = Uri.parse(startDeepLink).getQueryParameter("viewSource");
                    startSource = SourceConstants.getDealFragmentSourceFromString(source);
                }
            }
        } else {
            targetDealId = 0;
        }

        // Needed so onCreateOptionsMenu is called and the share item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The inflated view is kept across view recreation, so the toolbar, title and pager fields
        // keep pointing at the same views.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_deals, container, false);
            if (contentView == null) return null;

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            toolbarTitleTextView = (TextView) contentView.findViewById(R.id.toolbar_title);
            viewPager = (ViewPager) contentView.findViewById(R.id.pager_deals);

        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // Runs on every view creation; setupView clears old page listeners first, so they do not
        // pile up.
        setupView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MARMITON", "Fragment - onAttach - (" + getClass().getSimpleName() + ")");

        if (context != null && context instanceof AbstractActivity) {
            ((AbstractActivity) context).setupToolbar(toolbar, true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        // Resetting to LOAD_NONE after cancelling keeps a cancelled in-progress request from
        // blocking the load that onResume starts later.
        DealManager.cancelRequest(getContext());
        loadDeals = LoadManager.LOAD_NONE;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // Only an empty list triggers a load, so returning to an already filled pager keeps its
        // deals and position.
        if (deals == null || deals.isEmpty()) requestDeals(REQUEST_TYPE_ORIGIN);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_deals, menu);
        super.onCreateOptionsMenu(menu, inflater);

        Log.d("MARMITON", "Fragment - onCreateOptionsMenu - (" + getClass().getSimpleName() + ")");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            onShareClick();
        } else if (id == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }

        // The super result is returned even when share or home was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the deal on the current page as a text/plain ACTION_SEND intent. It does nothing
     * until the adapter exists, or when the page fragment, its deal or the deal's sharing data is
     * missing.
     */
    public void onShareClick() {
        int pos = viewPager.getCurrentItem();
        Deal deal = null;
        if (pos < 0 || dealAdapter == null) return;
        DealFragment dealFrag = dealAdapter.getFragment(pos);
        if (dealFrag != null) deal = dealFrag.getDeal();
        if (deal != null && deal.getSharing() != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, deal.getSharing().getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, deal.getSharing().getText());
            if (deal.getSharing().getStream() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, deal.getSharing().getStream());
            }

            startActivity(intent);
        }
    }

    private void setupView() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            ((AbstractActivity) activity).setupToolbar(toolbar, true, false);
        }

        // setupView can run again on the same pager, so earlier listeners are removed before
        // adding this one.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (dealAdapter != null) {
                    // Pause previous webview
                    if ((position - 1) >= 0 && dealAdapter.getFragment(position - 1) != null) {
                        dealAdapter.getFragment(position - 1).getWebView().onPause();
                    }

                    // Pause next webview
                    if (dealAdapter.getFragment(position + 1) != null) {
                        dealAdapter.getFragment(position + 1).getWebView().onPause();
                    }

                    // Resume current webview
                    if (dealAdapter.getFragment(position) != null) {
                        dealAdapter.getFragment(position).getWebView().onResume();
                    }

                    // Each selected deal is sent to GA, Batch (as READ_PEPITE with the deal id)
                    // and DMP. The first one carries the start source and deep link, later ones
                    // source 2.
                    if (position >= 0 && position < deals.size()) {
                        Deal deal = deals.get(position);
                        if (deal != null) {
                            GAHelper.sendDealScreen(getContext(), deal, startSource, startDeepLink);
                            Batch.User.trackEvent(BatchHelper.READ_PEPITE, "" + deal.getDealID());
                            DMPHelper.sendDealScreen(getContext(), deal);
                            startSource = 2;
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void requestDeals(@RequestType int requestType) {
        // With connectivity mode 0 nothing changes, so the next onResume with an empty list tries
        // again.
        if (Connectivity.getConnectivityMode(getContext()) == 0) return;

        // Do not load when already loading or complete
        if (loadDeals == LoadManager.LOAD_IN_PROGRESS
                || loadDeals == LoadManager.LOAD_NO_MORE) {
            return;
        }
        loadDeals = LoadManager.LOAD_IN_PROGRESS;

        if (listenerDeals == null) {
            listenerDeals = new DealManager.DealManagerListener() {
                @Override
                public void onLoadSuccess(MarmitonResponseDynamicPaging<Deal> r) {
                    loadDeals = LoadManager.LOAD_SUCCESS;
                    final ArrayList<Deal> newDeals = r.getItems();
                    Runnable applyNewDeals;

                    // ORIGIN refreshes both cursors; PREV only updates prevUrl and NEXT only
                    // nextUrl, so the cursor at the other end of the list is kept.
                    if (currentRequestType == REQUEST_TYPE_ORIGIN || currentRequestType == REQUEST_TYPE_PREV) {
                        prevUrl = r.getPrevUrl();
                    }

                    if (currentRequestType == REQUEST_TYPE_ORIGIN || currentRequestType == REQUEST_TYPE_NEXT) {
                        nextUrl = r.getNextUrl();
                    }

                    if (deals.isEmpty()) {
                        if (newDeals != null && !newDeals.isEmpty()) {
                            // The list is empty here, so this compares the first page size with
                            // the total. For example, 10 items out of 10 gives LOAD_NO_MORE and
                            // stops all further requests, while 10 out of 30 allows paging.
                            if (deals.size() + newDeals.size() >= r.getTotalItems()) {
                                loadDeals = LoadManager.LOAD_NO_MORE;
                            } else {
                                loadDeals = LoadManager.LOAD_SUCCESS;
                            }

                            applyNewDeals = new Runnable() {
                                @Override
                                public void run() {
                                    deals.addAll(newDeals);

                                    if (dealAdapter != null) {
                                        dealAdapter.notifyDataSetChanged();

                                        // Selecting the page the pager already shows (0) fires no
                                        // page-selected event. So when the target deal lands at
                                        // index 0, its screen is tracked here instead.
                                        if (viewPager != null
                                                && viewPager.getCurrentItem() == 0
                                                && deals != null
                                                && deals.size() > 0
                                                && targetDealId == deals.get(0).getDealID()) {
                                            GAHelper.sendDealScreen(getContext(), deals.get(0),
                                                    startSource, startDeepLink);
                                            Batch.User.trackEvent(BatchHelper.READ_PEPITE, "" + deals.get(0)
                                                    .getDealID());
                                            startSource = 2;
                                            DMPHelper.sendDealScreen(getContext(), deals.get(0));
                                        }
                                    }

                                    // Looks up the target deal's position; if no deal matches, for
                                    // example when targetDealId is 0, the pager stays on index 0.
                                    int index = 0;
                                    for (int i = 0; i < deals.size(); i++) {
                                        if (deals.get(i).getDealID() == targetDealId) {
                                            index = i;
                                            break;
                                        }
                                    }

                                    viewPager.setCurrentItem(index, false);
                                }
                            };
                        } else {
                            applyNewDeals = new Runnable() {
                                @Override
                                public void run() {
                                }
                            };
                        }
                    } else {
                        // Pages after the first always leave the state at LOAD_SUCCESS, so
                        // LOAD_NO_MORE can only come from the first response.
                        loadDeals = LoadManager.LOAD_SUCCESS;

                        // These values are captured now, so the runnable uses this response's
                        // request type and position even if the fields change before it runs.
                        final int requestType = currentRequestType;
                        final int prevCurrentItem = viewPager.getCurrentItem();
                        final int delta = newDeals.size();

                        applyNewDeals = new Runnable() {
                            @Override
                            public void run() {
                                if (requestType == REQUEST_TYPE_PREV) {
                                    deals.addAll(0, newDeals);
                                } else if (requestType == REQUEST_TYPE_NEXT) {
                                    deals.addAll(newDeals);
                                }

                                if (dealAdapter != null) {
                                    dealAdapter.notifyDataSetChanged();
                                }

                                if (requestType == REQUEST_TYPE_PREV) {
                                    // Moves the pager past the inserted deals so the same deal
                                    // stays visible. For example, on item 0 with 5 deals
                                    // prepended, that deal is now at 5.
                                    viewPager.setCurrentItem(prevCurrentItem + delta, false);
                                }
                            }
                        };
                    }

                    // The adapter is created on the first successful response, with this
                    // fragment's deals list and with this fragment as its listener, and set on the
                    // pager only once.
                    if (dealAdapter == null) {
                        dealAdapter = new DealFragmentPagerAdapter(getFragmentManager(), deals,
                                DealsFragment.this);
                        viewPager.setAdapter(dealAdapter);
                    }
                    ThreadManager.submitOnUIThread(applyNewDeals);
                }

                @Override
                public void onLoadError(int errCode) {
                    // LOAD_ERROR is not blocked by the guard in requestDeals, so a later request
                    // can retry.
                    loadDeals = LoadManager.LOAD_ERROR;

                    Runnable r;
                    if (deals == null || deals.isEmpty()) {
                        r = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                    } else {
                        r = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                    }

                    ThreadManager.submitOnUIThread(r);
                }
            };
        }

        // currentRequestType is set just before sending, so the listener reads the type of the
        // request now in flight.
        switch (requestType) {
            case REQUEST_TYPE_ORIGIN:
                currentRequestType = requestType;
                DealManager.getDealsFromId(getContext(), targetDealId, 14L, false, listenerDeals);
                break;
            case REQUEST_TYPE_PREV:
                currentRequestType = requestType;
                DealManager.getDealsFromUrl(getContext(), prevUrl, listenerDeals);
                break;
            case REQUEST_TYPE_NEXT:
                currentRequestType = requestType;
                DealManager.getDealsFromUrl(getContext(), nextUrl, listenerDeals);
                break;
        }
    }

    /**
     * Called by the adapter; an empty nextUrl means there is no later page, so no request is sent.
     */
    @Override
    public void loadNextItems() {
        if (!TextUtils.isEmpty(nextUrl)) {
            requestDeals(REQUEST_TYPE_NEXT);
        }
    }

    @Override
    public void loadPrevItems() {
        if (!TextUtils.isEmpty(prevUrl)) {
            requestDeals(REQUEST_TYPE_PREV);
        }
    }

    /**
     * Source-retained marker put on requestDeals' parameter to flag it as one of the REQUEST_TYPE
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {}
}
