/*
 * Binds MustHaveCategory items to list rows, each showing a title and a thumbnail, with the row's
 * widgets kept in a MustHaveCategoryViewHolder stored as the row's tag. The adapter is also an
 * AbsListView.OnScrollListener, and the notScrolling flag links the two roles. While the list is
 * dragged or flung, setCellContent shows only the default picture and starts no download. When
 * scrolling stops, onScrollStateChanged walks the visible rows, finds each item through the
 * position saved in its holder, and loads the thumbnails that were skipped. This deferral only
 * happens when the adapter is set as the scroll listener of a ListView.
 */
package com.calvifen.marmiton.old.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.datas.MustHaveCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adaptater servant à afficher la liste des catégories "must have" grâce à une ListView.
 *
 */
public class MustHaveListAdapter extends ArrayAdapter<MustHaveCategory> implements AbsListView.OnScrollListener{

	/**
	 * Taken from the activity in the constructor and used only to inflate new rows in getView.
	 */
	private	LayoutInflater	inflater = null;
	/**
	 * True while the list is idle. It is read by setCellContent to decide whether to start a
	 * download, and only the constructor and onScrollStateChanged write it.
	 */
	private boolean             notScrolling = true;
	protected MCommon common = null;


	/******************************************************************************************************
	 *
	 * 												P U B L I C     M E T H O D S
	 *
	 ******************************************************************************************************/

	public MustHaveListAdapter(Activity _context, ArrayList<MustHaveCategory> _recipes){
		// The passed list is the ArrayAdapter's backing data, so getItem and the row count come
		// straight from it.
		super(_context, R.layout.must_have_list_cell, _recipes);

		this.inflater = _context.getLayoutInflater();

		this.notScrolling = true;
		this.common = MCommon.getInstance(_context);
	}

	/**
	 * Resets the thumbnail to a 110x110 default bitmap before anything else, so a recycled row
	 * never keeps the previous item's picture while the new one loads or when no load is started.
	 * A null category leaves the row exactly as it was.
	 */
	private void setCellContent(MustHaveCategory mHC, MustHaveCategoryViewHolder holder){
        if(mHC!=null){
            holder.catIdentifier = mHC.getId();
            String thumbnailURL = mHC.getThumbnailURL();
            holder.thumbnailPicture.
                    setImageBitmap(ImageCropper.getPictureId(R.drawable.img_default, 110, 110));

            // matches("") is true only for the empty string, so the load runs for a non-null,
            // non-empty URL and only while notScrolling is true; otherwise the idle pass in
            // onScrollStateChanged loads it later.
            if(thumbnailURL!=null && thumbnailURL.matches(new String(""))==false && notScrolling){
                ImageLoader.getInstance().displayImage(thumbnailURL,
                        holder.thumbnailPicture);
            }
            holder.text.setText(mHC.getTitle());
        }
	}

	/******************************************************************************************************
	 *
	 * 										L I S T     V I E W     M E T H O D S
	 *
	 ******************************************************************************************************/

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
        MustHaveCategory 				mHC;
		View							rowView = convertView;
		MustHaveCategoryViewHolder		viewHolder;

		mHC = this.getItem(position);
		if (rowView == null){
			/*
			 * Inflate new cell and add holders
			 */
			rowView = this.inflater.inflate(R.layout.must_have_list_cell, null, true);
			viewHolder = new MustHaveCategoryViewHolder();
			viewHolder.text = (TextView)rowView.findViewById(R.id.MustHaveCellImageViewContainerTextView);
			viewHolder.thumbnailPicture = (ImageView)rowView.findViewById(R.id.MustHaveCellImageViewContaineCellImageView01);
			// Saved so the idle pass in onScrollStateChanged can map a visible child view back to
			// its category.
			viewHolder.position = position;
			viewHolder.catIdentifier = null;

			rowView.setTag(viewHolder);
            // The default picture is set here at inflation and again in setCellContent, which runs
            // for every row.
            viewHolder.thumbnailPicture.
                    setImageBitmap(ImageCropper.
                            getPictureId(R.drawable.img_default, 110, 110));

		}
		else{
			/*
			 * Recover current holders
			 */
			viewHolder = (MustHaveCategoryViewHolder)rowView.getTag();
			// A recycled row now shows a different item, so its stored position must be refreshed,
			// or the idle pass would reload the thumbnail of the item the row showed before.
			viewHolder.position = position;

		}

		this.setCellContent(mHC, viewHolder);

		return (rowView);
	}

    /**
     * Left empty: only changes of scroll state drive thumbnail loading.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        MustHaveCategoryViewHolder h;
        View v;
        MustHaveCategory mHC;
        String thumbnailURL;

        switch(scrollState){
            // Both kinds of motion stop new downloads from setCellContent until the list is idle
            // again.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: case  AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.notScrolling = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.notScrolling = true;

                // getChildAt counts from the first visible child, so indexes 0 to l-f cover
                // exactly the visible rows; for example with positions 10 to 14 visible, children
                // 0 to 4 are visited.
                int f = ((ListView)view).getFirstVisiblePosition();
                int l = ((ListView)view).getLastVisiblePosition();
                for(int i=0;i<=(l-f);++i){
                    v = ((ListView)view).getChildAt(i);
                    if(v!=null){
                        h = (MustHaveCategoryViewHolder) v.getTag();
                        if(h!=null){
                            mHC = getItem(h.position);
                            // Each visible row is reset to the default picture and then, if its
                            // URL is non-empty, given a download, mirroring setCellContent without
                            // the notScrolling check.
                            if(mHC!=null && h.thumbnailPicture!=null){
                                thumbnailURL = mHC.getThumbnailURL();
                                h.thumbnailPicture.setImageBitmap(ImageCropper.
                                        getPictureId(R.drawable.img_default, 110, 110));
                                if(thumbnailURL!=null && thumbnailURL.matches(new String(""))==false){
                                    ImageLoader.getInstance().displayImage(thumbnailURL,
                                            h.thumbnailPicture);
                                }

                            }
                        }
                    }
                }
                break;
        }
    }

    /******************************************************************************************************
     *
     * 										P U B L I C     H O L D E R
     *
     ******************************************************************************************************/
    /*
     * Pattern View Holder
     *
     */

    public static class MustHaveCategoryViewHolder{
        public TextView		text;
        public ImageView	thumbnailPicture;
        /**
         * Adapter position of the item currently bound to this row, refreshed on every getView
         * call.
         */
        public int          position;
        /**
         * Set from the bound category in setCellContent; it starts as null for a new row.
         */
        public String       catIdentifier;
    }

}
