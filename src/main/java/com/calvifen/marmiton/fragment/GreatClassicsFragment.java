/*
 * Shows the list of great classics in a list that can hold ads. It reads them from the cache, or
 * requests them when the cache is empty. When a request ends, non-empty results are cached and
 * shown, and the ad and analytics listeners are registered on the host activity. An empty or
 * failed result triggers a new request, up to a limit. The host activity must be a
 * NetMetrixActivity, a SmartActivity and a DrawerActivity, or the casts throw ClassCastException.
 */
package com.calvifen.marmiton.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.activities.DrawerActivity;
import com.calvifen.marmiton.activities.MustDetailActivity;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.adapter.GreatClassicsBaseAdapter;
import com.calvifen.marmiton.object.GreatClassic;
import com.calvifen.marmiton.task.GreatClassicsRequestTask;
import com.calvifen.marmiton.util.CacheHandler;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class GreatClassicsFragment extends MarmitonSmartListAbstractFragment implements RequestTaskListener, GoogleAnalyticsListener {

	private GreatClassicsRequestTask greatClassicsRequestTask;
	private int countRequest;
	private Smart smartInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NetMetrixActivity) getActivity()).setSmartAdCallListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View
		super.onCreateView(inflater, container, savedInstanceState);

		// MANUAL keeps the parent's loadSmartAd from switching the state to LOADED.
		smartState = SmartFragmentEnum.MANUAL;

		if (smartListView != null) {

			smartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The detail screen receives the whole list, not just the tapped item. Ids and
					// titles go as two parallel lists in the same order, and the position picks
					// the entry to open.
					ArrayList<GreatClassic> greatClassics = (ArrayList<GreatClassic>) smartBaseAdapter.getItems();
					if (greatClassics != null && !greatClassics.isEmpty()) {
						Intent intent = new Intent(getActivity(), MustDetailActivity.class);
						Bundle bundle = new Bundle();

						ArrayList<Integer> greatClassicsId = new ArrayList<Integer>();
						ArrayList<String> greatClassicsTitle = new ArrayList<String>();
						for (GreatClassic gc : greatClassics) {
							greatClassicsId.add(gc.getId());
							greatClassicsTitle.add(gc.getTitle());
						}

						intent.putIntegerArrayListExtra("great_classic_detail_objects", greatClassicsId);
						intent.putStringArrayListExtra("great_classic_detail_titles", greatClassicsTitle);

						bundle.putInt("great_classic_detail_position", position);
						// The smart info comes from the activity, not from this fragment's
						// smartInfo field.
						bundle.putParcelable("great_classic_detail_smart_info", ((NetMetrixActivity) getActivity()).getSmartInfo());
						intent.putExtras(bundle);

						((DrawerActivity) getActivity()).pushIntentWithAnimation(intent, 0, 0);
					}
				}
			});

			// The retry counter restarts at each view creation.
			countRequest = 0;

			// Content
			ArrayList<GreatClassic> greatClassics = CacheHandler.loadAllGreatClassics(getActivity());
			if (greatClassics == null || greatClassics.isEmpty()) {
				loadGreatClassics();
			} else {

				// Cached items carry their own smart info, and the first item's value is used for
				// the whole screen.
				smartInfo = greatClassics.get(0).getSmart();

				((SmartActivity) getActivity()).setSmartInfo(smartInfo);
				((SmartActivity) getActivity()).setSmartAdCallListener(this);
				((SmartActivity) getActivity()).setGoogleAnalyticsListener(this);

				loadContentView(greatClassics);
			}
		}

		return fragmentAbstractView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (greatClassicsRequestTask != null) {
			greatClassicsRequestTask.cancel(true);
		}
	}

	/**
	 * Cancels any pending request before starting a new one. Trace: the first call sets
	 * countRequest to 1 and runs, a failure makes it 2 and runs again, and the next failure makes
	 * it 3, which shows the error view. So at most two requests run for each view creation.
	 */
	private void loadGreatClassics() {

		++countRequest;

		if (greatClassicsRequestTask != null) {
			greatClassicsRequestTask.cancel(true);
			greatClassicsRequestTask = null;
		}

		URL url = UrlGenerator.getGreatClassics(true);
		// The task is built even when the limit is then reached, but it is only executed below the
		// limit.
		greatClassicsRequestTask = new GreatClassicsRequestTask(getActivity(), this, url);

		// Give up after three attempts
		if (countRequest >= 3) {
			loadErrorView();
			return;
		}

		loadLoadingView();

		greatClassicsRequestTask.execute(new Void[] { null, null, null });
	}

	/* ==================== Content View ===================== */

	@Override
	public void loadContentView(Object items) {

		// Rebuilds the adapter on every call, with the items passed in.
		smartBaseAdapter = new GreatClassicsBaseAdapter(getActivity(), (ArrayList<GreatClassic>) items);

		// Parallax
		smartBaseAdapter.setParalaxCenterBannerPosition(5);

		// Adapter
		smartListView.setAdapter(null);
		// The list is first detached from any adapter and then given the new one.
		smartListView.setAdapter(smartBaseAdapter);

		// Display
		loadContentView();
	}

	/* ==================== Request Tasks Callbacks ===================== */

	@Override
	public void onTaskEnd(RequestTask requestTask) {
		// A null task, a null list or an empty list all fall through to a retry.
		if (requestTask != null) {
			ArrayList<GreatClassic> greatClassics = ((GreatClassicsRequestTask) requestTask).getGreatClassics();
			smartInfo = ((GreatClassicsRequestTask) requestTask).getSmart();

			if (greatClassics != null && !greatClassics.isEmpty()) {
				for (GreatClassic greatClassic : greatClassics) {
					CacheHandler.saveGreatClassic(getActivity(), greatClassic);
				}

				// Each item is saved to the cache before display, so the next view creation can
				// skip the request.
				loadContentView(greatClassics);

				((SmartActivity) getActivity()).setSmartInfo(smartInfo);
				((SmartActivity) getActivity()).setSmartAdCallListener(this);
				((SmartActivity) getActivity()).setGoogleAnalyticsListener(this);

				// The ad is loaded only after the smart info is set on the activity.
				loadSmartAd();

				return;
			}
		}
		loadGreatClassics();
	}

	/**
	 * Registers this fragment as the analytics listener each time the smart info is read. Returns
	 * null until the cache or a request has supplied a value.
	 */
	@Override
	protected Smart getSmartInfo() {
		((SmartActivity) getActivity()).setGoogleAnalyticsListener(this);
		return smartInfo;
	}

	@Override
	public HashMap<Integer, String> getCustomDimensions() {
		// Reports no custom dimensions to analytics.
		return null;
	}

	@Override
	public String getScreen() {
		return "all-must-list";
	}
}
