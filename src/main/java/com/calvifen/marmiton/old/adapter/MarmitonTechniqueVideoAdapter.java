package com.calvifen.marmiton.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.background_task.MarmitonVideoTechniqueTask;
import com.calvifen.marmiton.old.common.MCommon;

import java.util.List;

/**
 * Adapteur pour une liste de vidéos de technique.
 * <br/>Il s'occupe:
 * <br/>- D'inflater les éléments d'une vidéo (titre, image miniature,
 * durée)
 * <br/>- De tenir à jour les données d'une vidéo à chaque image de la
 * liste (via l'implémentation du pattern ViewHolder)
 * <br/>
 * <br/>L'adapteur est basé sur une liste de {@link MarmitonVideoTechniqueTask.MarmitonTechniqueVideo}
 *
 */
public class MarmitonTechniqueVideoAdapter extends ArrayAdapter<MarmitonVideoTechniqueTask.MarmitonTechniqueVideo>{

	/**
	 * The inflater and MCommon are fetched once here. MCommon supplies the image loader and the
	 * display options used in getView.
	 */
	public MarmitonTechniqueVideoAdapter(Context context, int textViewResourceId, List<MarmitonVideoTechniqueTask.MarmitonTechniqueVideo> objects){
		super(context, textViewResourceId, objects);
		this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.common = MCommon.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View	rowView = convertView;
		MarmitonVideoTechniqueTask.MarmitonTechniqueVideo	mMC = this.getItem(position);
		MarmitonTechniqueVideoHolder	mMVH;

		if (rowView == null){
			mMVH = new MarmitonTechniqueVideoHolder();
			rowView = lInflater.inflate(R.layout.marmiton_technique_cell, null);
			// No parent is given to inflate, so the row size is set here: full list width and 80
			// dp high.
			rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AufConverter.dpToPx(this.getContext(),
					80)));

			mMVH.titleTextView = (TextView)rowView.findViewById(R.id.marmiton_technique_cell_title_textview);
			mMVH.durationTextView = (TextView)rowView.findViewById(R.id.marmiton_technique_cell_duration_textview);
			mMVH.imageView = (ImageView)rowView.findViewById(R.id.marmiton_technique_cell_imageview);

			rowView.setTag(mMVH);
		}
		else{
			mMVH = (MarmitonTechniqueVideoHolder)rowView.getTag();
		}

		mMVH.titleTextView.setText(mMC.getTitle());
		mMVH.durationTextView.setText(AufConverter.formatTimeInSecToStringBis(mMC.getDuration()));

		// The placeholder is set on every bind. A recycled row then never shows the previous
		// video's thumbnail while the new one loads, or when this video has none.
		mMVH.imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_defaut_photo_rect));

		// Stored so tap handling on the row can fetch the URL through getVideoURL.
		mMVH.videoURL = mMC.getURL();

		String thumbnail = mMC.getThumbnail();

		// matches("") is true only for the empty string. Loading is skipped for null or empty
		// thumbnails, and the placeholder stays.
		if(thumbnail != null && thumbnail.matches(new String("")) == false){
			common.getGalleryImageLoader().displayImage(thumbnail,
					mMVH.imageView, common.getRectSizePictureOptions());
		}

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
	 * 								D A T A S     F O R     A N D R O I D     L I S T     V I EW             *
	 * 																									  *
	 ******************************************************************************************************/
	public class MarmitonTechniqueVideoHolder{
		protected TextView	titleTextView;
		protected TextView	durationTextView;
		protected ImageView imageView;
		protected String videoURL;
		/**
		 * Returns a copy of the bound URL. It throws NullPointerException if no URL was bound.
		 */
		public String getVideoURL(){return new String(videoURL);}
		public String getTextViewText(){return this.titleTextView != null ? (String)this.titleTextView.getText() : new String();}
	}

};
