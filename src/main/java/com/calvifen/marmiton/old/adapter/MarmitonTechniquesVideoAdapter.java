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
import com.calvifen.marmiton.old.background_task.MarmitonVideoTechniquesTask;

import java.util.List;

/**
 * Adapteur pour une liste de catégories de vidéos de technique.
 * <br/>Il s'occupe:
 * <br/>- D'inflater les éléments d'une catégorie de vidéo (texte et image)
 * <br/>- De tenir à jour les données d'une catégorie à chaque image de la
 * liste (via l'implémentation du pattern ViewHolder)
 * <br/>
 * <br/>L'adapteur est basé sur une liste de {@link MarmitonVideoTechniquesTask.MarmitonVideoTechniqueCategory}
 *
 */
public class MarmitonTechniquesVideoAdapter extends ArrayAdapter<MarmitonVideoTechniquesTask.MarmitonVideoTechniqueCategory>{

	/**
	 * Only the inflater is kept. This adapter shows local drawables and uses no image loader.
	 */
	public MarmitonTechniquesVideoAdapter(Context context, int textViewResourceId, List<MarmitonVideoTechniquesTask.MarmitonVideoTechniqueCategory> objects){
		super(context, textViewResourceId, objects);
		this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View	rowView = convertView;
		MarmitonVideoTechniquesTask.MarmitonVideoTechniqueCategory	cat = this.getItem(position);
		MarmitonTechniquesVideoHolder	mMVH;
		
		// A new row gets a fresh holder stored in its tag. Recycled rows reuse that holder, so
		// every field below must be rebound each time.
		if (rowView == null){
			mMVH = new MarmitonTechniquesVideoHolder();
			rowView = lInflater.inflate(R.layout.marmiton_techniques_cell, null);
			// Inflated without a parent, so the row is sized here: list width and 80 dp high.
			rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AufConverter.dpToPx(this.getContext(), 80)));

			mMVH.textView = (TextView)rowView.findViewById(R.id.marmiton_techniques_cell_textview);
			mMVH.imageView = (ImageView)rowView.findViewById(R.id.marmiton_techniques_cell_imageview);
			rowView.setTag(mMVH);
		}
		else{
			mMVH = (MarmitonTechniquesVideoHolder)rowView.getTag();
		}

		mMVH.textView.setText(cat.getName());
		// The token is kept on the holder so a row tap can tell which category was chosen.
		mMVH.token = cat.getToken();
		int drawable = cat.getDrawableIdentifier();

		// Fall back to the default picture when the category has no drawable
		mMVH.imageView.setBackgroundDrawable(getContext().getResources().getDrawable(drawable == 0 ? R.drawable.img_default : drawable));

		return rowView;
	}

	/******************************************************************************************************
	 * 																									  *
	 * 								P R I V A T E     F O R     A D A P T E R     V A R S					  *
	 * 																									  *
	 ******************************************************************************************************/
	protected LayoutInflater	lInflater = null;

	/******************************************************************************************************
	 * 																									  *
	 * 								D A T A S     F O R     A N D R O I D     L I S T     V I E W             *
	 * 																									  *
	 ******************************************************************************************************/
	public class MarmitonTechniquesVideoHolder{
		protected TextView	textView;
		protected ImageView imageView;
		protected String token;
		/**
		 * Returns a copy. A category with a null token makes this throw NullPointerException.
		 */
		public String getToken(){return new String(token);}
	}

};
