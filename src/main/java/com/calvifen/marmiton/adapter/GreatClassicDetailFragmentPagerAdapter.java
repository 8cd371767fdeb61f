/*
 * Feeds a swipe pager with one detail fragment per id in the list handed to the base class.
 * getAdapterItem builds each fragment from the id at index i together with i itself, and removing
 * a page needs no extra cleanup here.
 */
package com.calvifen.marmiton.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvifen.common.smart.swipe.SmartPagerAdapter;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.marmiton.fragment.GreatClassicDetailFragment;

import java.util.ArrayList;

public class GreatClassicDetailFragmentPagerAdapter extends SmartPagerAdapter {
	
	public GreatClassicDetailFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Integer> mustsId, SmartViewPager pager) {
		super(fm, mustsId, pager);
	}

	@Override
	public Fragment getAdapterItem(int i) {
		return GreatClassicDetailFragment.newInstance((Integer)getItems().get(i), i);
	}

	@Override
	public void destroyAdapterItem(int i) {
		// nothing to do here
	}
	

}
