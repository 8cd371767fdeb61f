package com.calvifen.marmiton.activities;

import android.os.Bundle;

import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.swipe.ActivitySmartViewPagerRegister;
import com.calvifen.common.smart.swipe.OnSmartPageChangeListener;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.marmiton.adapter.GreatClassicDetailFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The great classics one by one (a GreatClassicDetailFragment each), opened on the one tapped; the title follows
 * the page shown. Extras: great_classic_detail_objects (ids), great_classic_detail_titles,
 * great_classic_detail_position and great_classic_detail_smart_info (the swipe ads' placement).
 */
public class MustDetailActivity extends DrawerActivity implements ActivitySmartViewPagerRegister {
	private SmartViewPager pager;
	private ArrayList<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_must_detail);

		Bundle extras = getIntent().getExtras();
		ArrayList<Integer> ids = extras != null ? extras.getIntegerArrayList("great_classic_detail_objects") : null;
		titles = extras != null ? extras.getStringArrayList("great_classic_detail_titles") : null;
		int position = extras != null ? extras.getInt("great_classic_detail_position", 0) : 0;
		Smart smartSwipe = extras != null ? (Smart) extras.getParcelable("great_classic_detail_smart_info") : null;

		pager = (SmartViewPager) findViewById(R.id.pager_must);
		GreatClassicDetailFragmentPagerAdapter adapter = new GreatClassicDetailFragmentPagerAdapter(getSupportFragmentManager(),
				ids != null ? ids : new ArrayList<Integer>(), pager);
		adapter.setSmartInfo(smartSwipe);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnSmartPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				showTitle(((GreatClassicDetailFragmentPagerAdapter) pager.getAdapter()).getItemPosition(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void isSmartPage(boolean smartPage) {
			}
		});
		pager.setCurrentItem(position);
		showTitle(position);
	}

	private void showTitle(int index) {
		if (titles != null && index >= 0 && index < titles.size()) {
			setTitle(titles.get(index));
		}
	}

	@Override
	public SmartViewPager getSmartViewPager() {
		return pager;
	}
}
