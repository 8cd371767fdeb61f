/*
 * Base list adapter that inserts one ad banner row among the items; subclasses draw item rows
 * through getAdapterView. loadSmartAd starts a banner load, and the response handler posts the
 * outcome to the UI thread, where it sets smartState and the banner row index before redrawing.
 * getCount and getView then add the banner row and shift later positions so subclasses receive
 * plain item indexes. The context must be an Activity, because the handler casts it to post work
 * on the UI thread.
 */
package com.calvifen.marmiton.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvifen.common.enums.SmartEnum;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartAdResponseHandler;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeParallaxAdElement;

import java.util.ArrayList;

public abstract class MarmitonSmartBaseAdapter<T> extends BaseAdapter {

	/**
	 * Starts as an empty list; subclasses may replace it.
	 */
	protected ArrayList<T> items = new ArrayList<T>();
	
	protected Context context;
	protected LayoutInflater inflater;
	
	private SASBannerView centerBanner;
	private final View centerBannerView;
	private SmartAdResponseHandler centerResponseHandler;
	private SmartEnum smartState;
	/**
	 * Row chosen for an ordinary ad; -1 falls back to row 3.
	 */
	private int centerBannerPosition = -1; // -1 == default position
	/**
	 * Row chosen for a parallax ad; -1 means the ordinary rule applies.
	 */
	private int paralaxCenterBannerPosition = -1;
	/**
	 * Row actually in use; it changes only when an ad finishes loading.
	 */
	private int currentCenterBannerPosition = 3;
	
	public MarmitonSmartBaseAdapter(Context ctx) {
		super();
		this.context = ctx;
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}
		// The banner view is inflated once and the same view is returned for the banner row on
		// every call.
		centerBannerView = inflater.inflate(R.layout.fragment_smart_listview_center_layout, null);
		if (centerBannerView != null) {
			centerBanner = (SASBannerView) centerBannerView.findViewById(R.id.banner_center);
			
			// The location is passed on only when the application is a MarmitonApplication.
			if (context != null && context.getApplicationContext() != null 
					&& context.getApplicationContext() instanceof MarmitonApplication) {
				centerBanner.setLocation(((MarmitonApplication) context.getApplicationContext()).getLocation());
			}
		}
		// The handler stays bound to this banner for every later load.
		centerResponseHandler = new SmartAdResponseHandler(centerBanner, (Activity)context) {
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				super.adLoadingCompleted(adElement);
				
				final int newCenterBannerPosition;
				// A parallax ad with a set parallax row uses that row; otherwise the ordinary row
				// if set, else 3. With both left at -1, any ad lands at row 3.
				if (adElement instanceof SASNativeParallaxAdElement && paralaxCenterBannerPosition > -1) {
					newCenterBannerPosition = paralaxCenterBannerPosition;
				} else {
					if (centerBannerPosition > -1) {
						newCenterBannerPosition = centerBannerPosition;
					} else {
						newCenterBannerPosition = 3;
					}
				}
				
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						smartState = SmartEnum.LOADED;
						currentCenterBannerPosition = newCenterBannerPosition;
						notifyDataSetChanged();
					}
				});
				
			}
			@Override
			public void adLoadingFailed(Exception e) {
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						smartState = SmartEnum.FAILED;
						notifyDataSetChanged();
					}
				});
			}
		};
	}

	public MarmitonSmartBaseAdapter(Context ctx, ArrayList<T> items) {
		this(ctx);
		// Only this constructor marks the state READY; a null list becomes an empty one.
		this.smartState = SmartEnum.READY;
		if (items == null) {
			this.items = new ArrayList<T>();
		} else {
			this.items = items;
		}
	}
	
	@Override
	public int getCount() {
		// Fewer than 3 items never get a banner row, even once an ad has loaded; with 10 items and
		// a loaded ad the count is 11.
		if (items == null || items.isEmpty()) {
			return 0;
		} else if (items.size() < 3) {
			return items.size();
		} else {
			return items.size() + (smartState == SmartEnum.LOADED ? 1 : 0);		
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any index at or past the item count; indexes are used as given.
		if (items != null && items.size() > position) {
			return items.get(position);		
		} else {
			return null;
		}
	}

	/**
	 * Neither this nor setItems notifies the list, so callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void addAllItems(ArrayList<T> items) {
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}
		this.items.addAll(items);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<?> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<T> items) {
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (smartState == SmartEnum.LOADED) {
			// Display the center ad at its current row, shifting the following items
			int bannerPosition = Math.min(currentCenterBannerPosition, items.size());
			if (position == bannerPosition) {
				return centerBannerView;
			} else if (position > bannerPosition) {
				position--;
			}
		}
		return getAdapterView(position, convertView, parent);
	}
	
	public abstract View getAdapterView(int position, View convertView, ViewGroup parent);


	/**
	 * Loads only when the banner exists, siteId and formatId are non-zero and pageId is non-empty;
	 * a null argument does nothing.
	 */
	public void loadSmartAd (Smart smartInfo) {
		if (smartInfo != null) {
			int siteId = smartInfo.getSiteId();
			String pageId = smartInfo.getPageId();
			int formatId = smartInfo.getFormatCenter();
			String target = smartInfo.getTarget();
			boolean master = smartInfo.isMaster();
			
			if (centerBanner != null && siteId != 0 && pageId != null 
					&& !pageId.equals("") && formatId != 0) {
				this.centerBanner.loadAd(siteId, pageId, formatId, master, target, centerResponseHandler);
				
				// Clears the master flag on the shared object after the first load, so later loads
				// that use the same object go out as non-master.
				if (smartInfo.isMaster()) {
					smartInfo.setMaster(false);
				}
			}
		}
	}
	
	public void onDestroy() {
		// Releases the banner's resources; call it when the owning screen is torn down.
		if (centerBanner != null) {
			centerBanner.onDestroy();
		}
	}
	
	public SmartEnum getSmartState() {
		return this.smartState;
	}
	
	/**
	 * Get the paralax banner position 
	 * @return
	 */
	public int getParalaxCenterBannerPosition() {
		return paralaxCenterBannerPosition;
	}
	
	/**
	 * Set the paralax banner position
	 * @param position
	 */
	public void setParalaxCenterBannerPosition(int position) {
		// Takes effect at the next ad load, because only the load callback copies it into the row
		// in use.
		this.paralaxCenterBannerPosition = position;
	}
	
	/**
	 * Get the center banner position 
	 * @return
	 */
	public int getCenterBannerPosition() {
		return centerBannerPosition;
	}
	
	/**
	 * Set the center banner position
	 * @param position
	 */
	public void setCenterBannerPosition(int position) {
		// Like the parallax setter, applied only when the next ad finishes loading; -1 restores
		// row 3.
		this.centerBannerPosition = position;
	}
}
