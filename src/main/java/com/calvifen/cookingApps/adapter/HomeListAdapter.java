package com.calvifen.cookingApps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.HomeActivity;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Implementation of the home screen adapter, with an integration of smart ads.
 * 
 * @ingroup ext
 *
 */
public class HomeListAdapter extends ArrayAdapter<Recipe> {
	
	/**
	 * The identifiers of the different logo mark's picture.
	 */
	private static final int[] markPictureId = {
		R.id.HomeMarkImageView01,R.id.HomeMarkImageView02,R.id.HomeMarkImageView03,
		R.id.HomeMarkImageView04,R.id.HomeMarkImageView05
	};
	/**
	 * A bitmap which is used to represent the different marks a user gives to a recipe. Actually, at the beginning
	 * we stores the full bitmap. So, we need to store it, so display it (or one of its part) for each cell.
	 */
	private Bitmap markBitmap;
	
	/**
	 * initUniversElleView reads indices 5, 6 and 7, so the array needs at least eight entries, and
	 * index 6 must parse as an int.
	 */
	private String[] smartIdentifiers;
	/**
	 * List of recipes in the list first.
	 */
	private Recipe[] values;
	
	/**
	 * Whether the application is configured for France.
	 */
	private boolean countryIsFr = false;
	
	/**
	 * An inflator for projecting items binaries into the view
	 */
	private LayoutInflater inflator;
	
    /**
     * The banner stays null unless the app is configured for France and ad identifiers were given.
     */
    private SASBannerView mUniversElleView;
    private SASAdView.AdResponseHandler universElleResponseHandler;
    /**
     * Set by both ad callbacks, on success and on failure; the banner becomes the third row only
     * when this is true and the banner is VISIBLE, and the count then goes from 2 to 3.
     */
    private boolean loadedSAS;
	
	/**
	 * Constructor an ad adapter using the sas-ad-library.
	 * @param context : the context for the adapter, which contain all the resources.
	 * @param values : the values of the row which are usefull for our recipe.
	 * @param smartID : the different parameters needed to load sas ads.
	 */
	public HomeListAdapter(HomeActivity context, Recipe[] values, String[] smartID) {
		super(context, R.id.RecipeTextView, values);
		
		//Let's save parameters for this adapter
		this.smartIdentifiers = smartID;
		
		Resources res = context.getResources();
		// Must be read before initUniversElleView, which requests an ad only when countryIsFr is
		// true.
		countryIsFr = res.getBoolean(R.bool.is_fr);
		
		//and instantiate the ads view.
		initUniversElleView();
		// markBitmap is null when the resource identifiers singleton is missing; the filled marks
		// then show no picture.
		markBitmap = (RessourceIdentifiers.getMyResourceIdentifiers() != null && !(Integer.valueOf(RessourceIdentifiers.getMyResourceIdentifiers().getPictNotePlusIdentifierDrawableIdentifier()) == null)? 
				BitmapFactory.decodeResource(context.getResources(),RessourceIdentifiers.getMyResourceIdentifiers().getPictNotePlusIdentifierDrawableIdentifier()):null);
		
		//Let's save the different values to transform to an Historical info.
		this.values = values;
		
		//Save the inflator
    	inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * This following method used for Smart Ad.
	 */
	private void initUniversElleView() {
		//The ad banner is only loaded in France when the sas identifiers are given.
		if (smartIdentifiers != null && countryIsFr) {
			mUniversElleView = new SASBannerView(getContext());
            if (mUniversElleView != null) {
            	mUniversElleView.setLoaderView(null);
            }
            universElleResponseHandler = new SASAdView.AdResponseHandler() {
                            
            	 /**
            	  * If there is a real answer to the call.
            	  */
                 public void adLoadingCompleted(SASAdElement adElement) {
                	 // View changes are posted with runOnUiThread because they must happen on the
                	 // UI thread, so the context must be an Activity.
                	 ((Activity) getContext()).runOnUiThread(new Runnable() {
                		 public void run() {
                			// Showing the banner and notifying adds the third row to the list.
                			loadedSAS = true;
                			mUniversElleView.setVisibility(View.VISIBLE);
                			notifyDataSetChanged();
                         }
                	 });
                 }
                 
                 // On failure the banner is hidden, so the list keeps two recipe rows.
                 public void adLoadingFailed(Exception saEXception) {
                	 if (getContext() != null) {
	                	 ((Activity) getContext()).runOnUiThread(new Runnable() {
	                		 public void run() {
		                		 if (mUniversElleView != null) {
		                			 mUniversElleView.setVisibility(View.GONE);
		                			 loadedSAS = true;
		                			 notifyDataSetChanged();
		                		 }
	                		 }
	                	 });
                	 }
                 }
             };
              // parseInt throws NumberFormatException if smartIdentifiers[6] is not an integer,
              // and the request is made from the constructor.
              mUniversElleView.loadAd(Integer.parseInt(smartIdentifiers[6]),
                    			smartIdentifiers[5], 7748, false, smartIdentifiers[7], universElleResponseHandler);
		}
	}

	/**
	 * Get the real count of the adapter.
	 */
	@Override
	public int getCount() {
		if (values == null)
			return 0;
		// We add +1 because new ad view added.
		return loadedSAS && (mUniversElleView != null && mUniversElleView.getVisibility()==View.VISIBLE) ? 3:2;

	}
	
	/**
	 * Fill the cell with a home recipe.
	 * @param hVH the view holder containing the position and the views of the cell.
	 */
	private void fillCell(HomeViewHolder hVH) {
		//Load the current information inside the cell outside the memory present inside the adapter.
		Recipe r = values[hVH.position];
		
		//If a thread waits, well we need to cancel it in order to prevent more than one image loaded for a
		//same cell.
		if ( hVH.downloadingThread != null){
        	// The previous download is cancelled before the default thumbnail is set, so a late
        	// result cannot overwrite the new row.
        	hVH.downloadingThread.cancel(true);
        }
		
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		// The default 130x130 thumbnail is shown while the real picture loads, so a recycled cell
		// never shows the previous recipe's picture.
		Bitmap b = (ImageCropper.getPictureId(RessourceIdentifiers.getMyResourceIdentifiers().getDefaultThumbnailPhotoDrawableId(),130,130));
		if (b != null && hVH.thumbnailPicture != null)
			hVH.thumbnailPicture.setImageBitmap(b);
		
		//Test whether the image was once already present inside the cell, in this case attempt to cancel the loading thread.
		if ( hVH.downloadingThread != null) {
			hVH.downloadingThread.cancel(true);
		}
		hVH.downloadingThread = null;
        
		//Set the information into the cell.
		hVH.text.setText(r.getTitle());
		hVH.subTextView.setText(r.getDishType());
		if (rId != null)
			hVH.recipeLayout.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getRecipeBackgroundCellDrawableIdentifier()));
		
		// For example, an average mark of 4 fills marks 01 to 04 and clears 05; marks with a value
		// of 0 or less clear all five.
		int recipeMark = r.getAverageMark();

		//We can put the notation here.
		int pTop=0;
        int pBottom =0;
        int pRight = 0;
        int pLeft =0;
        ImageView ima = null;
        for(int i=0;i < markPictureId.length; i++)
        {
			ima= hVH.markPictures.get(i);

			pTop = ima.getPaddingTop();
        	pBottom = ima.getPaddingBottom();
        	pRight = ima.getPaddingRight();
        	pLeft = ima.getPaddingLeft();
			if (((i+1) <= recipeMark)) {
				ima.setImageBitmap(markBitmap);
				ima.setScaleType(ImageView.ScaleType.CENTER);
		    	ima.setPadding(pLeft, pTop, pRight, pBottom);
			} else {
				ima.setImageDrawable(null);
			}
		}
        
        hVH.cellTitle.setTextColor(rId.getMainHomeCellTextColor());
        // Row 0 gets the day's recipe title; every other row gets the pictures-of-recipes title.
        if (hVH.position == 0) {
        	hVH.cellTitle.setText(rId.getDayOfRecipeStringIdentifier());
        } else {
        	hVH.cellTitle.setText(rId.getPicturesOfRecipesStringIdentifier());
        }
		
		/*
		 * As the downloading thread is fetched from the dataManager,
		 * We need also a reference to in order to cancel it when it will
		 * be scrolling again.
		 */
	    hVH.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), r.getSmallURLPath(), r.getIdentifier(), new SoftReference<ImageView>(hVH.thumbnailPicture),MSaver.FolderType.HOME_RECIPE_THUMBNAIL);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView;
		// Row 2 returns the banner view itself, which carries no HomeViewHolder.
		if (position == 2 && loadedSAS && mUniversElleView.getVisibility() == View.VISIBLE) {
			rowView = mUniversElleView;
		} else {			
			Log.i("HomeListAdapter - getView",new String(Integer.valueOf(position).toString()));

			//Used for recycling of views, ViewHolder pattern.
			rowView = convertView;
			
		    HomeViewHolder viewHolder;
			//if there is no recyclable view we use the inflater
			if (rowView == null || (loadedSAS && mUniversElleView.getVisibility() == View.VISIBLE)) {
				rowView = inflator.inflate(R.layout.home_recipe_cell, null);
				//we instantiate a ViewHolder
				viewHolder = new HomeViewHolder();
				viewHolder.text = (TextView) rowView.findViewById(R.id.RecipeTextView);
				viewHolder.text.setTextColor(RessourceIdentifiers.getMyResourceIdentifiers().getHomeCellMainTextColor());
				viewHolder.subTextView = (TextView) rowView.findViewById(R.id.DishTextView);
				viewHolder.subTextView.setTextColor(RessourceIdentifiers.getMyResourceIdentifiers().getHomeCellSubTextColor());
				viewHolder.arrowPicture = ((ImageView) rowView.findViewById(R.id.HomeCellImageView02));
				viewHolder.thumbnailPicture = ((ImageView) rowView.findViewById(R.id.HomeCellImageView01));
				viewHolder.thumbnailPicture.setImageBitmap(ImageCropper.getPictureId(RessourceIdentifiers.getMyResourceIdentifiers().getDefaultThumbnailPhotoDrawableId(),130,130));
				viewHolder.recipeLayout = ((LinearLayout) rowView.findViewById(R.id.background_linear_layout));
				
				viewHolder.thumbnailBackground = (FrameLayout) rowView.findViewById(R.id.RecipeHomeCellImageViewContainer);
				
				// The stored position is what fillCell and updatePictureCell use to pick the
				// recipe from values.
				viewHolder.position = position;
				 
				if (viewHolder.thumbnailBackground != null) {
					RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
					
					int myImageIdentifier = (rId != null)? rId.getThumbnailBackgroundIdentifier():0;
		        	Drawable d = null;
		        	if ( myImageIdentifier != 0) {
						d = getContext().getResources().getDrawable(myImageIdentifier);
				   }
		        	viewHolder.thumbnailBackground.setBackgroundDrawable(d);
				}
				
				viewHolder.cellTitle = (TextView) rowView.findViewById(R.id.MainTypeCellTextView);
				
				for(int i=0; i < markPictureId.length; i++)
					viewHolder.markPictures.add((ImageView) rowView.findViewById(markPictureId[i]));	
				
				rowView.setTag(viewHolder);

			} else {
				viewHolder = (HomeViewHolder) rowView.getTag();
				viewHolder.position = position;
			}
			
			fillCell(viewHolder);	
		}
		return rowView;
	}
	
	/**
	 * Update the visible cells of the new added listView picture.
	 */
	public void updatePictureCell(ListView lV) {
		if (lV != null) {
			// Walks only the visible children; the recipe comes from each holder's stored
			// position, and children with a null tag are skipped.
			int f = lV.getFirstVisiblePosition();
			int l = lV.getLastVisiblePosition();
			
			View v;
			HomeViewHolder h;
			Recipe r;
			int j =0 ;
			String thumbnailURL;
			RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
			
			for (int i = 0; i <= l-f;i++) {
				v = lV.getChildAt(i);
				if (v != null) {
					h = (HomeViewHolder) v.getTag();
					if (h != null) {
						j = h.position;
						r = values[j];
						if (r != null ) {
							if (h.thumbnailPicture != null) {
								thumbnailURL = r.getSmallURLPath();
								
								if ( h.downloadingThread != null){
									h.downloadingThread = null;
								}
								if (rId != null) {
									Bitmap b = (ImageCropper.getPictureId(rId.getDefaultThumbnailPhotoDrawableId(),130,130));
									if (b != null)
										h.thumbnailPicture.setImageBitmap(b);
								}
							 	// A download starts only for a non-empty URL; matches("") is true
							 	// only for the empty string.
							 	if (thumbnailURL != null && !thumbnailURL.matches(new String(""))) {
							 		if ( h.downloadingThread != null){
							 			h.downloadingThread.cancel(true);
							 		}
							 		h.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), thumbnailURL, r.getIdentifier(), new SoftReference<ImageView>(h.thumbnailPicture),MSaver.FolderType.HOME_RECIPE_THUMBNAIL);
							 	}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void clear() {
		// Drops the recipes array read by fillCell and updatePictureCell; the superclass clear is
		// not called and the change is notified.
		values = null;
		notifyDataSetChanged();
	}
	
	/**
	 * For convenience, we creat a struct to keep all kind of the loaded information inside a cell.
	 */
	static class HomeViewHolder {
		/**
		 * The position of the cell.
		 */
		public int position;
		/**
		 * The text of the cell.
		 */
	    public TextView text;
	    /**
		 * The sub text of the cell.
		 */
	    public TextView subTextView;
	    /**
		 * The arrow of the cell.
		 */
	    public ImageView arrowPicture;
	    /**
	     * Target of the downloaded thumbnail, passed to the download wrapped in a SoftReference.
	     */
	    public ImageView thumbnailPicture;
	    /**
	     * Store the different lines' title (specific for home screen).
	     */
	    public TextView cellTitle;
	    
	    /**
	     * Null when the layout has no thumbnail container, in which case no background is set.
	     */
	    public FrameLayout thumbnailBackground = null;
	    
	    /**
	     * If the picture was already present, the following object allows to cancel it.
	     */
	    public AsyncTask<?, ?, ?> downloadingThread;
	    /**
	     * A pointer to the different marks of the recipe at home screen.
	     */
	    public ArrayList<ImageView> markPictures = new ArrayList<ImageView>();
	    /**
	     * The background of the current cell.
	     */
	    public LinearLayout recipeLayout;
	}//EOF Class HomeViewHolder.
}//EOF HomeListAdapter
