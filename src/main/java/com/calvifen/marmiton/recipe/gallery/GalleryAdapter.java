/*
 * Pages through recipe pictures, followed by a take-picture page and a final empty page. Live
 * fragments are tracked by position for getFragment.
 */
package com.calvifen.marmiton.recipe.gallery;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvifen.marmiton.base.model.entity.Picture;

import java.util.ArrayList;

/**
 * Allows to display recipe photos
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<Picture> pictures;

	private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

	public GalleryAdapter(FragmentManager fragmentManager, ArrayList<Picture> pictures) {
		super(fragmentManager);
		this.pictures = pictures;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment;
		// Example with 3 pictures: count is 5, positions 0 to 2 show pictures, 3 is the
		// take-picture page, and 4 is empty.
		if (position == getCount() - 2) {
			if (pictures == null || pictures.isEmpty()) {
				fragment = TakePictureFragment.newInstance(null);
			}
			else {
				// Here position equals the list size, so position - 1 is the last picture.
				fragment = TakePictureFragment.newInstance(pictures.get(position - 1));
			}
		} else if (position == getCount() - 1) {
			fragment = EmptyFragment.newInstance();
		} else {
			fragment = PictureFragment.newInstance(pictures.get(position));
		}
		mPageReferenceMap.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		// Two extra pages always follow the pictures, so an empty or null list still gives 2
		// pages.
		return (pictures != null ? pictures.size() : 0) + 2;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mPageReferenceMap.remove(position);
	}

	@Override
	public Parcelable saveState() {
		// No state is handed to the pager, so pages are rebuilt through getItem.
		return null;
	}

	public Fragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}
}
