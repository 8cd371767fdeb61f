/*
 * Shows recipes as list rows with a title, dish type, mark images, a vote count and a thumbnail
 * downloaded in the background, and can insert one ad banner as the fifth row. Once the banner is
 * loaded and visible, list positions differ from recipe indices: getCount adds one, and getView
 * and getItem treat position 4 as the banner and shift later positions back by one. As a scroll
 * listener, it starts no thumbnail downloads while the list moves and restarts them for the
 * visible rows when scrolling stops. Binding the last recipe asks a RecipeListActivity context for
 * the next page once, until notifyNotAtEnd or setLauchNewPageQuery clears the flag.
 */
package com.calvifen.cookingApps.adapter;

import android.app.Activity;
import android.app.ListActivity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.RecipeListActivity;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class RecipeListAdapter extends ArrayAdapter<Recipe> implements AbsListView.OnScrollListener {

	/**
	 * View ids of the five mark images in a recipe row; setCellContent reads them by index in this
	 * order.
	 */
	public static final int[] markPictureId = new int[]{R.id.RecipeListMarkImageView01, R.id.RecipeListMarkImageView02, R.id.RecipeListMarkImageView03, R.id.RecipeListMarkImageView04, R.id.RecipeListMarkImageView05};

	/**
	 * getView and onScrollStateChanged read recipes from this copy, not through getItem.
	 */
	private ArrayList<Recipe> recipes = null;
	private Bitmap markBitmap = null;
	private int nbRecipes = 0;
	private LayoutInflater inflater = null;
	/**
	 * Set once the last row has requested a new page, so binding that row again does not repeat
	 * the request.
	 */
	private boolean lauchNewPageQuery = false;
	private int section = 0;
	private RessourceIdentifiers rId = null;
	/**
	 * False while the list moves; setCellContent then leaves the default thumbnail and starts no
	 * download.
	 */
	private boolean notScrolling = true;
	protected String[] smartIdentifiers = null;
	private boolean countryIsFr = false;
	private SASBannerView mUniversElleView;
	private SASAdView.AdResponseHandler universElleResponseHandler;
	/**
	 * Set when a banner load finishes, whether it succeeds or fails; the banner row counts only
	 * while this is true and the banner is visible.
	 */
	private boolean loadedSAS;


	public static class RecipesListViewHolder {
		public TextView text = null;
		public TextView subTextView = null;
		public ImageView thumbnailPicture = null;
		public ArrayList<ImageView> markPictures = new ArrayList<ImageView>();
		public TextView votes = null;
		public String recipeIdentifier = null;
		public int position = 0;
		public int section = 0;
		public FrameLayout fLayout = null;
		public AsyncTask<?, ?, ?> downloadingThread = null;
	}



	public RecipeListAdapter(ListActivity _context, ArrayList<Recipe> _recipes, String[] smartIdentifiers) {
		super(_context, R.layout.recipe_list_cell,_recipes);
		this.inflater = _context.getLayoutInflater();
		// Copied, so later changes to the caller's list do not reach recipes or nbRecipes, while
		// the ArrayAdapter keeps the caller's list itself.
		this.recipes = new ArrayList<Recipe>(_recipes);
		this.rId = RessourceIdentifiers.getMyResourceIdentifiers();
		markBitmap = BitmapFactory.decodeResource(_context.getResources(), rId.getPictNotePlusIdentifierDrawableIdentifier());
		nbRecipes = _recipes.size();
		notScrolling = true;
		Resources res = _context.getResources();
		countryIsFr = res.getBoolean(R.bool.is_fr);
		this.smartIdentifiers = smartIdentifiers;
		initUniversElleView();
	}

	/**
	 * The delegated constructor already starts a banner load. The call at the end of this
	 * constructor replaces it with a new banner, and callbacks of a replaced banner are ignored.
	 */
	public RecipeListAdapter(ListActivity _context, ArrayList<Recipe> _recipes, boolean lNewPageQuery, String[] smartIdentifiers) {
		this(_context,_recipes, smartIdentifiers);
		this.lauchNewPageQuery = lNewPageQuery;
		this.rId = RessourceIdentifiers.getMyResourceIdentifiers();
		notScrolling = true;
		loadedSAS = false;
		this.smartIdentifiers = smartIdentifiers;
		Resources res = _context.getResources();
		countryIsFr = res.getBoolean(R.bool.is_fr);
		initUniversElleView();
	}

	private void initUniversElleView() {
		// A banner is created only when identifiers are given and the is_fr resource is true;
		// otherwise the view can stay null, and loadedSAS stays false, so getView and getCount
		// never read it.
		if (smartIdentifiers != null && countryIsFr)
		{
			mUniversElleView = new SASBannerView(getContext());
			loadedSAS = false;
			// Final local copy that each callback compares with the field, to tell whether it
			// belongs to the current banner.
			final SASBannerView banner = mUniversElleView;
			if (mUniversElleView != null) {			
				mUniversElleView.setLoaderView(null);
			}		


			universElleResponseHandler = new SASAdView.AdResponseHandler() {

				// Both callbacks post loadedSAS, the visibility change and notifyDataSetChanged to
				// the UI thread, so getCount changes only there. getView then rechecks whether
				// position 4 is the banner.
				public void adLoadingFailed(Exception e) {
					if (banner != mUniversElleView) return;
					if (getContext() != null) {
						((Activity)getContext()).runOnUiThread(
								new Runnable() {
									public void run() {
										if (mUniversElleView != null)
										{
											// A failed load also sets loadedSAS, but the banner is
											// hidden, so getCount adds no row.
											loadedSAS = true;
											mUniversElleView.setVisibility(View.GONE);
											notifyDataSetChanged();										
										}

									}
								}
								);		
					}

				}

				public void adLoadingCompleted(SASAdElement adElement) {
					if (banner != mUniversElleView) return;
					((Activity)getContext()).runOnUiThread(
							new Runnable() {
								public void run() {
									loadedSAS = true;
									mUniversElleView.setVisibility(View.VISIBLE);
									notifyDataSetChanged();	

								}
							}
							);

				}						
			};
			// The arguments come from fixed slots of smartIdentifiers, so the array needs at least
			// eight entries and slot 6 must parse as an integer; otherwise this call throws.
			mUniversElleView.loadAd(Integer.parseInt(smartIdentifiers[6]), smartIdentifiers[5], 7748, false, smartIdentifiers[7], universElleResponseHandler);
		}
	}

	public void setSection(int s) {
		section = s;
	}

	/**
	 * Cancels any download still tied to the holder and shows the default thumbnail. It starts a
	 * new download only for a non-empty URL while the list is idle, then sets the marks, title,
	 * dish type, text color and vote text. A null recipe leaves the row unchanged.
	 */
	private void setCellContent(final Recipe r,  RecipesListViewHolder holder) {
		if (r != null) {

			holder.recipeIdentifier = r.getIdentifier();
			String thumbnailURL = r.getSmallURLPath();			

				if (holder.downloadingThread != null) {
					holder.downloadingThread.cancel(true);
				}
				try{
					// With no resource identifiers the drawable id is 0; a NullPointerException
					// from the thumbnail call is caught and the previous image stays.
					int photoDrawable = rId != null ? rId.getDefaultThumbnailPhotoDrawableId() : 0;
					
					holder.thumbnailPicture.setImageBitmap(ImageCropper.getPictureId(photoDrawable, 110, 110));
				}catch(NullPointerException e){
					//DO Nothing :)
				}
			
				if (thumbnailURL != null && ! thumbnailURL.matches(new String("")) && notScrolling )
					
				{
					// The returned task is kept so that a later bind or the idle scroll pass can
					// cancel it; the image view is passed through a soft reference.
					holder.downloadingThread = MCommon.getInstance(getContext())
							.getPictureFromDM(getContext(), thumbnailURL, r.getIdentifier(),new SoftReference<ImageView>(holder.thumbnailPicture),MSaver.FolderType.RECIPE_THUMBNAIL);

				} else {
					holder.downloadingThread = null;
				}
			
			int recipeMark = r.getAverageMark();
			for (int i = 0; i < markPictureId.length; i++) {
				ImageView img = holder.markPictures.get(i);
				int pTop = img.getPaddingTop();
				int pBottom = img.getPaddingBottom();
				int pRight = img.getPaddingRight();
				int pLeft = img.getPaddingLeft();
				// With an average mark of 3, i = 0 to 2 give i+1 ≤ 3 and show markBitmap, while i
				// = 3 and 4 are cleared; the padding is read and written back unchanged.
				if ((i+1) <= recipeMark)  {
					img.setImageBitmap(markBitmap);
					img.setScaleType(ImageView.ScaleType.CENTER);				
					img.setPadding(pLeft, pTop, pRight, pBottom);
				} else {
					img.setImageDrawable(null);
				}
			}

			holder.text.setText(r.getTitle());
			holder.subTextView.setText(r.getDishType());
			
			int subTextColor = 0;
			
			if (rId != null) {
				subTextColor = rId.getHomeCellSubTextColor();
			}
			
			// Zero means the resources supply no color, so the layout's own text color stays.
			if (subTextColor != 0) {
				holder.subTextView.setTextColor(subTextColor);	
			}
			
			
			Integer nbVotes = r.getAmountOfRate();
			int votesStringIdentifier = 0;
			// More than one vote uses the plural string, otherwise the singular one; for example,
			// 5 shows "5 " plus the plural string, and 0 or null show no text.
			if (nbVotes != null) {
				if (nbVotes > 1) {
					votesStringIdentifier = rId.getVotesStringIdentifier();
				} else {
					votesStringIdentifier = rId.getVoteStringIdentifier();
				}
			}
			if (nbVotes != null && nbVotes > 0) {
				holder.votes.setText(Integer.toString(nbVotes) + " " + getContext().getString(votesStringIdentifier));	
			} else {
				holder.votes.setText("");
			}
			
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		View rowView;

		// Only after a successful load is position 4 the banner; the same view object is returned
		// every time.
		if (position == 4 && loadedSAS && mUniversElleView.getVisibility() == View.VISIBLE) 
		{
			rowView  = mUniversElleView;
		} else {
			if (position > 4 && loadedSAS && mUniversElleView.getVisibility() == View.VISIBLE) 
			{
				// With the banner shown, list position 6 maps to recipe index 5, because list
				// position 4 is the banner.
				position--;
			}
			Recipe r = recipes.get(position);
			// A new row is inflated on every call and convertView is not used, so each row gets a
			// fresh holder and mark list.
			rowView = inflater.inflate(R.layout.recipe_list_cell, null,true);

			rowView.setBackgroundColor(Color.WHITE);


			RecipesListViewHolder holder = new RecipesListViewHolder();
			holder.text = (TextView)rowView.findViewById(R.id.ListRecipeTextView);
			holder.subTextView = (TextView)rowView.findViewById(R.id.ListDishTextView);
			holder.thumbnailPicture = (ImageView)rowView.findViewById(R.id.RecipeListCellImageView01);
			holder.votes = (TextView)rowView.findViewById(R.id.ListRecipeVoteTextView);
			holder.fLayout = (FrameLayout)rowView.findViewById(R.id.RecipeListCellImageViewContainer);
			// Stores the recipe index after the shift; onScrollStateChanged uses it to look up the
			// recipe.
			holder.position = position;
			holder.recipeIdentifier = null;
			holder.section = section;
			if (holder.fLayout != null) {
				int myImageIdentifier = rId != null ? rId.getThumbnailBackgroundIdentifier() : 0;
				Drawable drawable = myImageIdentifier != 0 ? getContext().getResources().getDrawable(myImageIdentifier) : null;
				holder.fLayout.setBackgroundDrawable(drawable );
			}
			rowView.setTag(holder);
			holder.thumbnailPicture.setImageBitmap(ImageCropper.getPictureId(rId.getDefaultThumbnailPhotoDrawableId(), 110,110));



			for (int i=0; i<markPictureId.length; i++) {
				holder.markPictures.add((ImageView)rowView.findViewById(markPictureId[i]));
			}

			setCellContent(r,holder);




			// Compared with the recipe index, so the last recipe triggers the request whether or
			// not the banner is shown.
			if (position == (nbRecipes - 1) && ! lauchNewPageQuery) {
				Log.i("RecipeListAdapter","launchNewRecipePage()");
				lauchNewPageQuery = true;
				if (getContext() instanceof RecipeListActivity) {
					((RecipeListActivity)getContext()).launchNewRecipePage();
				}
			}
		}

		return rowView;
	}

	/**
	 * Keeps the ArrayAdapter list, the recipes copy and nbRecipes in step. getCount returns
	 * nbRecipes, plus one while the banner is shown.
	 */
	@Override
	public void add(Recipe r) {
		super.add(r);
		recipes.add(r);
		nbRecipes++;
	}

	@Override
	public void clear() {
		recipes.clear();
		nbRecipes = 0;
	}

	@Override
	public int getCount() {
		// The banner adds a row only with at least four recipes, so position 4 exists; 10 recipes
		// with a loaded, visible banner give 11.
		return nbRecipes + ((nbRecipes >= 4 && loadedSAS && mUniversElleView != null && mUniversElleView.getVisibility() == View.VISIBLE) ? 1 : 0);
	}

	/**
	 * Counts rows as getView does: the banner row has no recipe and later rows shift down by one.
	 */
	@Override
	public Recipe getItem(int position) {
		// A count above nbRecipes means the banner row is present; position 4 then gives null and
		// position 7 gives the recipe at index 6.
		if (position >= 4 && getCount() > nbRecipes) {
			if (position == 4) return null;
			position--;
		}
		return super.getItem(position);
	}

	public void setLauchNewPageQuery(boolean b_value) {
		this.lauchNewPageQuery = b_value;
	}

	public void notifyNotAtEnd() {
		setLauchNewPageQuery(false);
	}

	@Override
	public void remove(Recipe r) {
		super.remove(r);
		recipes.remove(r);
		// Recounted from the copy instead of decremented, so removing a recipe that is not in the
		// list leaves the count unchanged.
		nbRecipes = recipes.size();
	}

	@Override
	public void finalize() {
		try {
			recipes.clear();
			markBitmap = null;
			inflater = null;
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, each visible row holder has its download cancelled, gets the
		// default thumbnail and, for a non-empty URL, starts a new download.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			notScrolling = true;
			int f = ((ListView)view).getFirstVisiblePosition();
			int l = ((ListView)view).getLastVisiblePosition();
			
			// Child indexes run from 0 to l - f; for example, first 10 and last 16 visit seven
			// children.
			for (int i = 0; i <= (l - f); i++) {
				View v = ((ListView)view).getChildAt(i);
				if (v != null) {
					RecipesListViewHolder h = (RecipesListViewHolder) v.getTag();
					if (h != null) {
						Recipe r = recipes.get(h.position);
						if (r != null && h.thumbnailPicture != null) {
							String thumbnailURL = r.getSmallURLPath();
							if (h.downloadingThread != null) {
								h.downloadingThread.cancel(true);
							}
							if (rId != null) {
								h.thumbnailPicture.setImageBitmap(ImageCropper.getPictureId(rId != null ? rId.getDefaultThumbnailPhotoDrawableId() : 0 , 110, 110));
							}
							if (thumbnailURL != null && ! thumbnailURL.matches(new String("")))

							{
								h.downloadingThread = MCommon.getInstance(getContext()).getPictureFromDM(getContext(), thumbnailURL, r.getIdentifier(), new SoftReference<ImageView>(h.thumbnailPicture),MSaver.FolderType.RECIPE_THUMBNAIL);
							}
						}
					}
				}
			}

		} else {
			// Touch scrolling and flinging both pause new downloads in setCellContent.
			notScrolling = false;
		}

	}


	/**
	 * Starts a new banner load with the new identifiers; results from the earlier banner are then
	 * dropped.
	 */
	public void setSmartId(String[] smartIdentifiers) {
		this.smartIdentifiers = smartIdentifiers;
		initUniversElleView();

	}

}
