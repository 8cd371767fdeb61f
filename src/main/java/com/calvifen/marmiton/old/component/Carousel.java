package com.calvifen.marmiton.old.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvifen.marmiton.object.GreatClassic;
import com.calvifen.marmiton.object.Picture;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The great classics carousel of the home screen: it shows the picture of the selected classic; scrollToChild
 * selects another one (and tells the delegate), a tap on the picture is an item click on the selected one.
 */
public class Carousel extends CarouselAdapter<ArrayAdapter<GreatClassic>> {

	public interface CarouselDelegate {
		void currentSelectedItemChanged(int selectedItemIndex);
	}

	public CarouselDelegate delegate;
	private final ImageView itemView;
	private int selectedPosition = 0;

	public Carousel(Context context) {
		this(context, null);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemView = new ImageView(context);
		itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(itemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performItemClick(v, selectedPosition);
			}
		});
	}

	public void initCarousel(List<GreatClassic> greatClassics) {
		adapter = new ArrayAdapter<GreatClassic>(getContext(), 0,
				greatClassics != null ? greatClassics : new ArrayList<GreatClassic>());
		scrollToChild(0);
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	public void scrollToChild(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		selectedPosition = position;
		GreatClassic classic = adapter.getItem(position);
		ArrayList<Picture> pictures = classic != null ? classic.getPictures() : null;
		if (pictures != null && !pictures.isEmpty() && pictures.get(0).getUrl() != null) {
			ImageLoader.getInstance().displayImage(pictures.get(0).getUrl(), itemView);
		}
		itemView.setContentDescription(classic != null ? classic.getTitle() : null);
		if (delegate != null) {
			delegate.currentSelectedItemChanged(position);
		}
	}
}
