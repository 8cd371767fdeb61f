package com.calvifen.marmiton.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartBaseAdapter;
import com.calvifen.common.smart.SmartListView;
import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.util.UrlGenerator;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipesListActivityTest {

	@Test
	public void lastRecipesListShowsTheServersRecipes() throws Exception {
		final RecipesListActivity activity = lastRecipesShown();
		assertTrue(shows(activity.getWindow().getDecorView(), "Sauce béchamel"));
	}

	@Test
	public void aCenterBannerLoadedOnTheAdLibrarysThreadJoinsTheListOnTheUiThread() throws Exception {
		final RecipesListActivity activity = lastRecipesShown();
		SmartListView list = find(activity.getWindow().getDecorView(), SmartListView.class);
		final SmartBaseAdapter adapter = (SmartBaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		final Thread[] changedOn = new Thread[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changedOn[0] = Thread.currentThread();
			}
		});

		// The real ad library answers on its own thread (the stand-in answers on the main one): the banner keeps the
		// handler, which the library's thread then calls.
		final SASAdView.AdResponseHandler[] handler = new SASAdView.AdResponseHandler[1];
		java.lang.reflect.Field banner = SmartBaseAdapter.class.getDeclaredField("centerBanner");
		banner.setAccessible(true);
		banner.set(adapter, new SASBannerView(activity) {
			@Override
			public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler responseHandler) {
				handler[0] = responseHandler;
			}
		});
		adapter.loadSmartAd(new Smart(new JSONObject("{\"siteId\": 1, \"pageId\": \"1\", \"formatCenter\": 2}")));
		Thread library = new Thread(() -> handler[0].adLoadingCompleted(null));
		library.start();
		library.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);
	}

	/** Opens the list of the latest recipes, as the drawer does, once it shows the server's first one. */
	private static RecipesListActivity lastRecipesShown() throws Exception {
		GenAServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesListActivity.class)
				.putExtra("recipes_list_url", UrlGenerator.getLastRecipes().toString())
				.putExtra("recipes_list_title", "Dernières recettes");
		final RecipesListActivity activity = Robolectric.buildActivity(RecipesListActivity.class, intent).setup().get();
		GenAServer.await(() -> shows(activity.getWindow().getDecorView(), "Limonade maison"));
		return activity;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
