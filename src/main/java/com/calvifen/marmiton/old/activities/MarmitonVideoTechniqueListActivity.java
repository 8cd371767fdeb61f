/*
 * Lists technique videos fetched by MarmitonVideoTechniqueTask from a URL built from a theme token
 * and the current filter string. The token comes from the video_token intent extra or, on a
 * deeplink launch, from the theme query parameter set in onDeeplinkReceive, which therefore has to
 * run before getTask. Difficulty buttons map to fixed filter strings that getContentInCat matches
 * against each video's difficulty, and tapping a row opens VideoActivity with that row's video
 * URL.
 */
package com.calvifen.marmiton.old.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.VideoActivity;
import com.calvifen.marmiton.old.adapter.MarmitonTechniqueVideoAdapter;
import com.calvifen.marmiton.old.background_task.MarmitonVideoTechniqueTask;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.task.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class MarmitonVideoTechniqueListActivity extends MarmitonCategoryListActivity implements DeeplinkListener {

	public static final String VIDEO_TOKEN_KEY = "video_token";
	/**
	 * Theme token for the request URL, also sent with the notification launch event; it stays null
	 * if neither source sets it.
	 */
	public String token;

	@Override
	protected RequestTask getTask() {

		Intent i = getIntent();
		// On a deeplink launch the token set by onDeeplinkReceive is kept instead of the intent
		// extra.
		if (! fromDeeplink) {
			token = i.getStringExtra(VIDEO_TOKEN_KEY);
		}

		return new MarmitonVideoTechniqueTask(this, this, MConfig.getInstance(this).getMarmitonTechniqueVideosURL(token, filterString));
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.technics_video);
	}

	@Override
	protected ArrayAdapter<?> getArrayAdapter(Context ctx, int textViewId, ArrayList<?> array) {
		return new MarmitonTechniqueVideoAdapter(this, 0, (List<MarmitonVideoTechniqueTask.MarmitonTechniqueVideo>) array);
	}

	@Override
	protected ArrayList<?> getContentInCat(String cat, ArrayList<?> array) {
		ArrayList<MarmitonVideoTechniqueTask.MarmitonTechniqueVideo> arrayToReturn = new ArrayList<MarmitonVideoTechniqueTask.MarmitonTechniqueVideo>();
		boolean insertion = false;
		// Copies each video whose difficulty equals cat, ignoring case, so a video marked "Moyen"
		// is kept for "moyen".
		for (MarmitonVideoTechniqueTask.MarmitonTechniqueVideo video : (ArrayList<MarmitonVideoTechniqueTask.MarmitonTechniqueVideo>) array) {
			String diff = video.getDifficulty();
			if (diff != null && diff.equalsIgnoreCase(cat)) {
				arrayToReturn.add(video.copy());
				insertion = true;
			}
		}
		// No match yields null rather than an empty list.
		if (!insertion) {
			arrayToReturn = null;
		}
		return arrayToReturn;
	}

	@Override
	protected String getSecondFilterString() {
		return "debutant";
	}

	@Override
	protected String getThirdFilterString() {
		return "moyen";
	}

	@Override
	protected String getFourthFilterString() {
		return "presque-pro";
	}

	@Override
	protected String getSndButtonText() {
		return getString(R.string.marmiton_technic_easy);
	}

	@Override
	protected String getThirdButtonText() {
		return getString(R.string.marmiton_technic_middle);
	}

	@Override
	protected String getFourthButtonText() {
		return getString(R.string.marmiton_technic_semi_pro);
	}

	@Override
	protected String getNoContentText() {
		return getString(R.string.no_videos);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsTracker.sendScreen(this, "video-technics");

		ListView listView = getListView();

		if (listView != null) {
			// The listener is set again on every resume, replacing the previous one, and only when
			// the list view exists.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The URL is read from the row view's holder tag, not from the adapter item.
					MarmitonTechniqueVideoAdapter.MarmitonTechniqueVideoHolder mMVH = (MarmitonTechniqueVideoAdapter.MarmitonTechniqueVideoHolder) view.getTag();

					String videoURL = mMVH.getVideoURL();

					// A row whose holder has no URL ignores the tap.
					if (videoURL != null) {

						Intent videoIntent = new Intent(MarmitonVideoTechniqueListActivity.this, VideoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("video_url", videoURL);

						bundle.putParcelable("video_smart", smartInfo);

						videoIntent.putExtras(bundle);

						MCommon.pushIntentWithAnimation(MarmitonVideoTechniqueListActivity.this, videoIntent, 0, 0);

					}

				}
			});
		}

		// Send tracking
		Intent latestIntent = getIntent();
		// Fires for messageID, or for batchPushPayload together with fromPush; removing messageID
		// and fromPush keeps it from repeating on the next resume with the same intent.
		if(latestIntent.hasExtra("messageID") || (latestIntent.hasExtra("batchPushPayload") && latestIntent.hasExtra("fromPush"))){
			AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_marmitonvideotechniquelist), token);
			latestIntent.removeExtra("messageID");
			latestIntent.removeExtra("fromPush");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MCommon.handleApplicationClosing(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MCommon.applicationOnBackground = false;
	}

	@Override
	public void onDeeplinkReceive(@NonNull String scheme) {
		// The token is read from the stored deeplink, not from the scheme argument, and it is set
		// before the scheme check, so it is used even when no analytics event is sent.
		token = Uri.parse(deeplink).getQueryParameter("theme");
		// Only deeplinks whose scheme starts with the configured deeplink scheme are reported.
		if (scheme.startsWith(getString(R.string.deeplink_scheme))) {
			AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
		}
	}
}
