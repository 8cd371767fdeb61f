package com.calvifen.common.smart;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvifen.common.object.Smart;
import com.smartadserver.android.library.SASBannerView;

import java.util.ArrayList;

/**
 * A list adapter of items into which, once loadSmartAd has loaded the placement's center banner, one ad row is
 * inserted at AD_POSITION (or after the last item). Subclasses build the item rows (getAdapterView, with the
 * item's position in items).
 */
public abstract class SmartBaseAdapter extends BaseAdapter {
	public static final int AD_POSITION = 3;
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_AD = 1;

	protected final Context context;
	protected final LayoutInflater inflater;
	protected ArrayList<Object> items = new ArrayList<Object>();
	private SASBannerView centerBanner;
	private boolean adLoaded = false;

	public SmartBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract View getAdapterView(int position, View convertView, ViewGroup parent);

	@SuppressWarnings("rawtypes")
	public ArrayList getItems() {
		return items;
	}

	private int adPosition() {
		return adLoaded ? Math.min(AD_POSITION, items.size()) : -1;
	}

	/** Loads the center banner of this placement; its row shows once it has loaded. */
	public void loadSmartAd(Smart smart) {
		if (smart == null || smart.getFormatCenter() == 0) {
			return;
		}
		if (centerBanner == null) {
			centerBanner = new SASBannerView(context);
		}
		centerBanner.loadAd(smart.getSiteId(), smart.getPageId(), smart.getFormatCenter(), smart.isMaster(), smart.getTarget(),
				new SmartAdResponseHandler(centerBanner, context instanceof Activity ? (Activity) context : null) {
					@Override
					public void adLoadingCompleted(com.smartadserver.android.library.model.SASAdElement adElement) {
						super.adLoadingCompleted(adElement);
						// The ad library answers on its own thread; the row joins the list on the UI thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								adLoaded = true;
								notifyDataSetChanged();
							}
						});
					}
				});
	}

	public void onDestroy() {
		if (centerBanner != null) {
			centerBanner.onDestroy();
			centerBanner = null;
		}
		adLoaded = false;
	}

	@Override
	public int getCount() {
		return items.size() + (adLoaded ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		int ad = adPosition();
		if (position == ad) {
			return centerBanner;
		}
		return items.get(ad >= 0 && position > ad ? position - 1 : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == adPosition() ? VIEW_TYPE_AD : VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int ad = adPosition();
		if (position == ad) {
			if (centerBanner.getParent() instanceof ViewGroup) {
				((ViewGroup) centerBanner.getParent()).removeView(centerBanner);
			}
			return centerBanner;
		}
		return getAdapterView(ad >= 0 && position > ad ? position - 1 : position, convertView, parent);
	}
}
