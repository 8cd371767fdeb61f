package com.calvifen.marmiton.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.datas.MarmitonMinuteVideo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapteur pour une galerie de vidéos minute.
 * <br/>Il s'occupe:
 * <br/>- D'inflater les éléments d'une vidéo (titre, image miniature)
 * <br/>- De tenir à jour les données d'une vidéo à chaque image de la
 * liste (via l'implémentation du pattern ViewHolder)
 * <br/>
 * <br/>L'adapteur est basé sur une liste de {@link MarmitonMinuteVideo}
 *
 */
public class MarmitonMinuteVideoAdapter extends ArrayAdapter<MarmitonMinuteVideo>{

	/**
	 * Caches the layout inflater and the shared MCommon instance once per adapter, so getView does
	 * not look them up for every row.
	 */
	public MarmitonMinuteVideoAdapter(Context context, int textViewResourceId, List<MarmitonMinuteVideo> objects){
		super(context, textViewResourceId, objects);
		this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.common = MCommon.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View	rowView = convertView;
		MarmitonMinuteVideo	mMC = this.getItem(position);
		MarmitonMinuteVideoHolder	mMVH;

		// A row is inflated only when no recycled view is offered. Otherwise the holder in the tag
		// is reused and only rebound.
		if (rowView == null){
			// Inflated with no parent, so the layout's own root size is not applied. The explicit
			// Gallery size below replaces it: 150 dp wide by 84 dp high.
			rowView = lInflater.inflate(R.layout.marmiton_minute_video_cell, null);

			rowView.setLayoutParams(new Gallery.LayoutParams(AufConverter.dpToPx(
					this.getContext(), 150), AufConverter.dpToPx(this.getContext(), 84)));

			mMVH = new MarmitonMinuteVideoHolder();
			mMVH.textView = (TextView)rowView.findViewById(R.id.marmiton_video_cell_textview);
			mMVH.imgView = (ImageView)rowView.findViewById(R.id.marmiton_video_cell_imageview);
			rowView.setTag(mMVH);
		}
		else{
			mMVH = (MarmitonMinuteVideoHolder)rowView.getTag();
		}

		ImageLoader.getInstance().displayImage(mMC.getThumbnail(),
				mMVH.imgView);
		mMVH.textView.setText(mMC.getTitle());

		// Kept on the holder so a tap on the row can read the video URL back through getVideoURL.
		mMVH.videoURL = mMC.getURL();

		return rowView;
	}

	/******************************************************************************************************
	 * 																									  *
	 * 								P R I V A T E     F O R     A D A P T E R     V A R S					  *
	 * 																									  *
	 ******************************************************************************************************/
	protected LayoutInflater	lInflater = null;
	protected MCommon common = null;

	/******************************************************************************************************
	 * 																									  *
	 * 								D A T A S     F O R     A N D R O I D     L I S T     V I E W             *
	 * 																									  *
	 ******************************************************************************************************/
	public class MarmitonMinuteVideoHolder{
		protected TextView	textView;
		protected ImageView	imgView;
		protected String videoURL;
		/**
		 * Returns a copy. videoURL must have been bound first, because new String(null) throws
		 * NullPointerException.
		 */
		public String getVideoURL(){return new String(videoURL);}
		/**
		 * Yields an empty string when the holder has no text view.
		 */
		public String getTextViewText(){return this.textView != null ? (String)this.textView.getText() : new String();}
	}

};
