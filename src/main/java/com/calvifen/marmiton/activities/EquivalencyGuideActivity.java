/*
 * Shows an expandable list of equivalency items loaded from a bundled JSON asset. onCreate builds
 * the views, then starts an AsyncTask that reads "guide_equivalence.json" from assets on a
 * background thread and parses the itemslist.item array into EquivalencyItem objects. On the main
 * thread it installs the adapter and swaps the progress bar for the list. The task field is shared
 * with onDestroy, which cancels a load still in progress, and the adapter field is shared with the
 * group click listener.
 */
package com.calvifen.marmiton.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.marmiton.adapter.EquivalencyExpandableListAdapter;
import com.calvifen.marmiton.object.EquivalencyItem;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.SmartHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquivalencyGuideActivity  extends DrawerActivity implements GoogleAnalyticsListener {
	/**
	 * Holds the load in progress; onPostExecute and onDestroy set it back to null.
	 */
	protected AsyncTask<String, Void, ArrayList<EquivalencyItem>> task = null;
	private ExpandableListView equivalencyList;
	protected ProgressBar pBar = null;
	protected EquivalencyExpandableListAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_equivalency_guide);

		pBar = (ProgressBar) findViewById(R.id.equivalency_progress_bar);
		equivalencyList = (ExpandableListView) findViewById(R.id.equivalency_list);
		equivalencyList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				// Flips the group's selected flag and redraws; returning false lets the list still
				// expand or collapse the group.
				EquivalencyItem item = adapter.getGroup(groupPosition);
				if (item != null) {
					item.setSelected(!item.isSelected());
				}
				adapter.notifyDataSetChanged();
				return false;
			}
		});

        setTitle(getString(R.string.activity_equivalency_guide_title));

		task = new AsyncTask<String, Void, ArrayList<EquivalencyItem>>() {
			@Override
			protected ArrayList<EquivalencyItem> doInBackground(String... params) {
				
				// params[0] is the asset name given to execute.
				final String filename = params[0];
				AssetManager assetMgr = getResources().getAssets();
				String jsonContent = null;
				InputStream is=null;
				try {
					is = assetMgr.open(filename);
					final BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
					final StringBuilder sb = new StringBuilder();
					int cp;
					// Copies one char at a time into the builder until read returns -1 at end of
					// stream.
					while ((cp = rd.read()) != -1) {
						sb.append((char) cp);
					}
					jsonContent = sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// A failed read returns null without trying to parse.
				if (jsonContent == null) {
					return null;
				}
				
				try {
					ArrayList<EquivalencyItem> list = new ArrayList<EquivalencyItem>();
					JSONObject jSon = new JSONObject(jsonContent);
					// Expects an object whose "itemslist" object holds an "item" array; a missing
					// key or wrong type throws JSONException and null is returned. For example
					// {"itemslist":{"item":[{...},{...}]}} gives two items in array order.
					JSONObject itemsListJSON = jSon.getJSONObject("itemslist");
					JSONArray array = itemsListJSON.getJSONArray("item");
					int nbElement = array.length();
					for (int i = 0; i < nbElement; i++) {
						JSONObject tmpJSON = array.getJSONObject(i);
						list.add(new EquivalencyItem(tmpJSON));
					}
					return list;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(ArrayList<EquivalencyItem> result) {
				// A task cancelled by onDestroy skips the view updates; task is cleared in both
				// cases.
				if (!isCancelled()) {
					adapter = new EquivalencyExpandableListAdapter(EquivalencyGuideActivity.this, result);
					equivalencyList.setAdapter(adapter);
					pBar.setVisibility(View.INVISIBLE);
					equivalencyList.setVisibility(View.VISIBLE);
				}
				task = null;
			}
		};
		task.execute("guide_equivalence.json");
        smartInfo = SmartHelper.createDefaultSmart("322628");
		setGoogleAnalyticsListener(this);
	}
	
	@Override
	protected void onDestroy() {
		adapter = null;
		// Cancelling with true also interrupts the background read if it is still running.
		if (task != null) {
			task.cancel(true);
		}
		task = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// A launch from a notification is recognised by a messageID extra, or by both
		// batchPushPayload and fromPush; removing messageID and fromPush stops a later resume from
		// reporting it again.
		if (intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
			AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_equivalencyguide), null);
			intent.removeExtra("messageID");
			intent.removeExtra("fromPush");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isByMethod = false;
		switch (item.getItemId()) {
			// The search item opens advanced search; other items, including the drawer toggle, go
			// to DrawerActivity.
			case R.id.menu_search:
				Intent intent = new Intent(this, MarmitonAdvancedSearchActivity.class);
				this.pushIntentWithAnimation(intent, 0, 0);
				isByMethod = true;
				break;
			default:
				isByMethod = super.onOptionsItemSelected(item);
				break;
		}
		return isByMethod;
	}


    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        return null;
    }

    @Override
    public String getScreen() {
        // Screen name used by the analytics listener registered in onCreate.
        return "equivalence-guide";
    }
}
