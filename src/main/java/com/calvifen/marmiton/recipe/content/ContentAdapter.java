/*
 * Pages a list of integer ids into RecipeFragments, passing each its position, the shared source
 * and the start deeplink. Fragments are tracked by position while they exist, so the activity can
 * fetch the current page's fragment.
 */
package com.calvifen.marmiton.recipe.content;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvifen.marmiton.recipe.RecipeFragment;

import java.util.ArrayList;

/**
 * Allows to display recipe contents
 */
class ContentAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<Integer> contents;

	private int source;

	private String startDeeplink;

	/**
	 * Filled in getItem and cleared in destroyItem, so only pages that currently exist are
	 * present.
	 */
	private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

	ContentAdapter(FragmentManager fragmentManager, ArrayList<Integer> contents, int source, String startDeeplink) {
		super(fragmentManager);
		this.contents = contents;
		this.source = source;
		this.startDeeplink = startDeeplink;
	}

	@Override
	public Fragment getItem(int position) {
		RecipeFragment fragment = RecipeFragment.newInstance(contents.get(position), position, source, startDeeplink);
		mPageReferenceMap.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return (contents != null ? contents.size() : 0);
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
