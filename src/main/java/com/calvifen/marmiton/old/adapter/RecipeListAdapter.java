/*
 * Binds Recipe objects to list rows showing a title, the dish type, a thumbnail, up to five mark
 * icons and a vote count. Besides the ArrayAdapter's own list, it keeps a private copy in recipes
 * and a counter nbRecipes. add, remove and clear update both, getCount returns nbRecipes, and
 * getView reads from the copy. As the scroll listener it defers thumbnail downloads while the list
 * moves and loads them for the visible rows once it stops. When the last row is drawn it sets
 * lauchNewPageQuery and logs. notifyNotAtEnd clears the flag so the next time the last row is
 * drawn it fires again.
 */
package com.calvifen.marmiton.old.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecipeListAdapter extends ArrayAdapter<Recipe> implements AbsListView.OnScrollListener{

	/**
	 * View ids of the mark icons in display order. The array length sets how many icons a row has
	 * and how many holder slots are filled.
	 */
	public static final int markPictureId[] = {R.id.RecipeListMarkImageView01,
											   R.id.RecipeListMarkImageView02,
											   R.id.RecipeListMarkImageView03,
											   R.id.RecipeListMarkImageView04,
											   R.id.RecipeListMarkImageView05};
	
	/*
	 * Marmiton Data
	 */
	protected ArrayList<Recipe> 		recipes = null;

	/*
	 * Android Capabilities
	 */
	private Bitmap						markBitmap = null;

	/*
	 * Adaptee Misc
	 */
	private	int							nbRecipes = 0;
	/**
	 * Becomes true once the last row has been drawn and stays true until setLauchNewPageQuery or
	 * notifyNotAtEnd clears it, so the last-row branch runs once per page.
	 */
	private boolean						lauchNewPageQuery = false;
	protected	LayoutInflater			inflater = null;
	/**
	 * True while the list is idle; setCellContent starts a download only when it is set.
	 */
	protected boolean                   notScrolling;
	/**
	 * Copied into every holder on bind, so a value given to setSection applies to rows bound after
	 * the call.
	 */
	protected int                       section = 0;
	protected MCommon common = null;

	/******************************************************************************************************
	 * 																									  *
	 * 													P U B L I C     M E T H O D S					  *
	 * 																									  *
	 ******************************************************************************************************/
	public RecipeListAdapter(Activity _context, ArrayList<Recipe> _recipes){
		// The ArrayAdapter keeps the passed list while the next statements build a separate copy.
		// Changes must therefore go through this class's add, remove and clear overrides to keep
		// both lists and nbRecipes in step.
		super(_context, R.layout.recipe_list_cell, _recipes);

    	this.inflater = _context.getLayoutInflater();
		this.recipes = new ArrayList<Recipe>(_recipes);

		// Decoded once and shared by every filled mark icon of every row.
		this.markBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.pict_note_plus);

		// Starts at the initial list size; getCount reports this value rather than the size of
		// either list.
		this.nbRecipes = _recipes.size();
		this.notScrolling = true;
		common = MCommon.getInstance(_context);

	}
	
	/**
	 * Lets the caller start with the flag already set, so reaching the last row does not trigger
	 * until notifyNotAtEnd is called.
	 */
	public RecipeListAdapter(Activity ctx, ArrayList<Recipe> _recipes, boolean lNewPageQuery){
		this(ctx, _recipes);

		this.lauchNewPageQuery = lNewPageQuery;
		this.notScrolling = true;
		common = MCommon.getInstance(ctx);
	}

	/**
	 * Identifiers that are not numbers are skipped after a printed stack trace, so the result can
	 * be shorter than the list; for example "12", "ab", "7" give [12, 7].
	 */
	public ArrayList<Integer> getAllrecipesId(){
		ArrayList<Integer> recipesId = new ArrayList<Integer>();
		for(Recipe recipe : recipes){
			try{
				recipesId.add(Integer.parseInt(recipe.getIdentifier()));
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		return recipesId;
	}

    public void setSection(int s){
        this.section = s;
    }

	/******************************************************************************************************
	 * 																									  *
	 * 											L I S T     V I E W     M E T H O D S						  *
	 * 																									  *
	 ******************************************************************************************************/

	protected void setCellContent(Recipe r, RecipesListViewHolder holder){
		// A null recipe leaves the row as it was.
		if(r!=null){
			holder.recipeIdentifier = r.getIdentifier();
			String thumbnailURL = r.getSmallURLPath();
			holder.thumbnailPicture.
					setImageBitmap(ImageCropper.
							getPictureId(R.drawable.img_default, 110, 110));
			// Starts a download only for a non-empty URL while the list is idle; the idle pass in
			// onScrollStateChanged covers the rest.
			if(thumbnailURL!=null && thumbnailURL.matches(new String(""))==false && notScrolling){
				ImageLoader.getInstance().displayImage(r.getSmallURLPath(),
						holder.thumbnailPicture);
			}
			
			int recipeMark = r.getAverageMark();

			for(int i=0;i<RecipeListAdapter.markPictureId.length;++i){
				ImageView img = holder.markPictures.get(i);

				// The padding is read before the bitmap is set and then applied again, so changing
				// the image and scale type keeps the icon's spacing.
				int pTop = img.getPaddingTop();
				int pBottom = img.getPaddingBottom();
				int pRight = img.getPaddingRight();
				int pLeft = img.getPaddingLeft();
				// Icon i (0-based) is filled when i+1 is at most the average mark. A mark of 3
				// fills icons 0 to 2 and clears 3 and 4, a mark of 0 or less clears all five, and
				// any mark above 5 fills all of them.
				if((i+1)<=recipeMark){
					img.setImageBitmap(this.markBitmap);
					img.setScaleType(ImageView.ScaleType.CENTER);
					img.setPadding(pLeft, pTop, pRight, pBottom);
				}else{
					img.setImageDrawable(null);
				}
			}
			holder.text.setText(r.getTitle());
			holder.subTextView.setText(r.getDishType());
			holder.subTextView.setTextColor(Color.DKGRAY);

			Integer nbVotes = r.getAmountOfRate();
			// Only a positive count is shown, followed by the localized "votes" string, for
			// example "12 votes". Zero shows empty text.
			if (nbVotes > 0)
				holder.votes.setText(Integer.toString(nbVotes)
						+ " "
						+ this.getContext().getString(R.string.votes));
			else
				holder.votes.setText("");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Recipe 						r;
		View						rowView = convertView;
		RecipesListViewHolder		viewHolder;

        // When the position is past the end of the copy, nothing is bound and the row is returned
        // as received.
        if(recipes.size()>position)
        {
            r = recipes.get(position);

    		if (rowView == null){
    			// Inflate new cell and add holders
    			rowView = this.inflater.inflate(R.layout.recipe_list_cell, null, true);
    			// The white background is set on both the new and the recycled path.
    			rowView.setBackgroundColor(Color.WHITE);
    			viewHolder = new RecipesListViewHolder();
    			viewHolder.text = (TextView)rowView.findViewById(R.id.ListRecipeTextView);
    			viewHolder.subTextView = (TextView)rowView.findViewById(R.id.ListDishTextView);
    			viewHolder.thumbnailPicture = (ImageView)rowView.findViewById(R.id.RecipeListCellImageView01);
    			viewHolder.votes = (TextView) rowView.findViewById(R.id.ListRecipeVoteTextView);
    			viewHolder.position = position;
    			viewHolder.recipeIdentifier = null;
                viewHolder.section = this.section;

    			rowView.setTag(viewHolder);
    			viewHolder.thumbnailPicture.
                           setImageBitmap(ImageCropper.
                                   getPictureId(R.drawable.img_default, 110, 110));

    			// Icons are collected in markPictureId order, so markPictures index i in
    			// setCellContent is the icon with id markPictureId[i].
    			for(int i=0;i<RecipeListAdapter.markPictureId.length;++i){
    				viewHolder.markPictures.add((ImageView)rowView.findViewById(RecipeListAdapter.markPictureId[i]));
    			}
    		}
    		else
    		{
    			// Recover current holders
    			rowView.setBackgroundColor(Color.WHITE);
    			viewHolder = (RecipesListViewHolder)rowView.getTag();
    			// Refreshed because a recycled row now shows another recipe; the idle pass reads
    			// this position.
    			viewHolder.position = position;
                viewHolder.section = this.section;
    		}

    		this.setCellContent(r, viewHolder);
        
    		// Reaching the last position counted by nbRecipes with the flag clear logs once and
    		// sets the flag, which blocks the branch until it is cleared.
    		if((position == (nbRecipes - 1)) && (this.lauchNewPageQuery == false)){
    			// Last row reached: flag that a new page has been requested
    			Log.i("RecipeListAdapter", "launchNewRecipePage()");
				this.lauchNewPageQuery = true;

    		}
        }
		return (rowView);
	}

    @Override
    public void add(Recipe r){
        // The counter goes up only when the copy exists, which keeps getCount equal to the copy's
        // size.
        super.add(r);
        if(this.recipes != null){
            this.recipes.add(r);
            ++this.nbRecipes;
        }
    }

    @Override
    public void clear(){
        super.clear();
        if(this.recipes != null){
            // Both lists are emptied and the counter set to zero, so getCount returns 0
            // afterwards.
            this.recipes.clear();
            this.nbRecipes = 0;
        }
    }

    @Override
    public int getCount(){
        // Overrides the ArrayAdapter count so the list shows nbRecipes rows.
        return this.nbRecipes;
    }

    public void setLauchNewPageQuery(boolean b_value){
        this.lauchNewPageQuery = b_value;
    }

    /**
     * Clears the page flag so the next time the last row is drawn the trigger in getView runs
     * again.
     */
    public void notifyNotAtEnd(){
        this.setLauchNewPageQuery(false);
    }

    @Override
    public void remove(Recipe r)
    {
        super.remove(r);
        // The counter drops only when the copy actually held the recipe, so removing an absent
        // recipe leaves the count unchanged.
        if (recipes != null && recipes.remove(r))
            --this.nbRecipes;
    }

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	public void finalize(){
		try{
			// Drops the bitmap and inflater references before the parent finalize runs; any
			// Throwable is printed rather than thrown.
			this.markBitmap = null;
			this.inflater = null;
			super.finalize();
		}
		catch(Throwable ex){ex.printStackTrace();}
	}

	/******************************************************************************************************
	 * 																									  *
	 * 											P U B L I C     H O L D E R								  *
	 * 																									  *
	 ******************************************************************************************************/
	/*
	 * Pattern View Holder
	 * 
	 */
	public static class RecipesListViewHolder {
		public TextView					text;
		public TextView					subTextView;
		public ImageView				thumbnailPicture;
		/**
		 * Filled once, at inflation, with one ImageView per entry of markPictureId.
		 */
		public ArrayList<ImageView>		markPictures = new ArrayList<ImageView>();
		public int						position;
		public TextView					votes;
		public String					recipeIdentifier;
        public int                      section;
	}

	/**
	 * Left empty: only changes of scroll state matter for loading.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		RecipesListViewHolder h;
		View v;
		Recipe r;
		String thumbnailURL;

		switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: case  AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Any drag or fling stops new downloads from setCellContent.
				this.notScrolling = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				this.notScrolling = true;

				// Child indexes start at the first visible row, so 0 to l-f visits every visible
				// row; for example positions 3 to 9 give children 0 to 6.
				int f = ((ListView)view).getFirstVisiblePosition();
				int l = ((ListView)view).getLastVisiblePosition();
				for(int i=0;i<=(l-f);++i){
					v = ((ListView)view).getChildAt(i);
					if(v!=null){
						h = (RecipesListViewHolder) v.getTag();
						if(h!=null){
							// Reset for each child so that, without a copy, no recipe from an
							// earlier iteration is reused.
							r = null;
							if(recipes!=null){
								r = recipes.get(h.position);
							}
							// Each visible row is reset to the default picture and given a
							// download if its URL is non-empty, matching setCellContent without
							// the notScrolling check.
							if(r!=null && h.thumbnailPicture!=null){
								thumbnailURL = r.getSmallURLPath();
								h.thumbnailPicture.setImageBitmap(ImageCropper.
											getPictureId(R.drawable.img_default, 110, 110));
								if(thumbnailURL!=null && thumbnailURL.matches(new String(""))==false){
									ImageLoader.getInstance().displayImage(r.getSmallURLPath(),
											h.thumbnailPicture);
								}

							}
						}
					}
				}
				break;
			}
	}
}
