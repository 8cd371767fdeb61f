/*
 * Supplies tutorial pages to a ViewPager, inflating one page layout per position and using the
 * inflated view itself as the page key. On the last page a close image is shown, and a click
 * anywhere on that page asks the hosting HomeActivity to close the tutorial.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.marmiton.activities.HomeActivity;
import com.calvifen.marmiton.activities.R;

/***
 * Custom adapter for the pager view used in the Tutorial
 *
 */
public class TutorialPagerAdapter extends PagerAdapter{
    /**
     * With one page, position 0 is also the last, so it always gets the close control.
     */
    private static final int TUTORIAL_NB_PAGE = 1;
    private Context context;

    /**
     * Constructor for the PagerAdapter
     */
    public TutorialPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same object, because instantiateItem returns the page view as its key.
        return view == object;
    }

    /**
     * @see PagerAdapter#destroyItem(ViewGroup, int, Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {}

    @Override
    public int getCount() {
        return TUTORIAL_NB_PAGE;
    }

    /**
     * Used to inflate the Layout.
     * Each inflated Layout is one page of the Pager
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_tutorial_cell, container, false);
        if(position==getCount()-1){
            itemView.findViewById(R.id.image_tuto_close).setVisibility(View.VISIBLE);
            // The context must be a HomeActivity or the cast in the click handler fails.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity)context).closeTutorial();
                }
            });
        }
        // Views are added here and destroyItem removes nothing, so pages stay in the container.
        container.addView(itemView);
        return itemView;
    }
}
