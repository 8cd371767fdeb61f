/*
 * Builds the home screen's deal carousel pages, one per deal up to a fixed cap. Each page is
 * inflated, bound with image, title and baseline, added to the pager container and returned as its
 * own key, which destroyItem and isViewFromObject depend on. Tapping a page opens either a recipe
 * through a custom URI or the deal screen, chosen from the deal's button link.
 */
package com.calvifen.marmiton.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.marmiton.activities.DealActivity;
import com.calvifen.marmiton.activities.HomeActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.Deal;
import com.calvifen.marmiton.util.TypeFaceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeDealPagerAdapter extends PagerAdapter {

    /**
     * Upper bound on pages: with 20 deals getCount returns 15, with 4 deals it returns 4.
     */
    public static final int HOME_DEALS_NUMBER = 15;

    private final ArrayList<Deal> deals;
    /**
     * Must be a HomeActivity, because the click handler casts it to read the pager's current page.
     */
    private final Activity context;

    public HomeDealPagerAdapter(Activity context, ArrayList<Deal> deals) {
        this.deals = deals;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater comes from the application's system service, not from the activity.
        LayoutInflater inflater = (LayoutInflater) MarmitonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_home_deal_cell, container, false);

        Deal deal = deals.get(position);
        // Image requested at the 640x368 size key.
        ImageLoader.getInstance().displayImage(deal.getPictureFromSize("640x368"), (ImageView) itemView.findViewById(R.id.image_offer));
        ((TextView) itemView.findViewById(R.id.text_title)).setText(deal.getTitle());
        TypeFaceHelper.setCustomFont(context, itemView.findViewById(R.id.text_title));
        ((TextView) itemView.findViewById(R.id.text_baseline)).setText(deal.getBaseline());
        // Raised in z-order within their parent so both texts draw above the image.
        itemView.findViewById(R.id.text_baseline).bringToFront();
        itemView.findViewById(R.id.text_title).bringToFront();

        // The pager contract requires instantiateItem to add its view to the container.
        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the pager's current page instead of the position this page was built for,
                // and uses it both to pick the deal and as the value passed to the deal screen.
                int position = ((HomeActivity) context).getViewPager().getCurrentItem();
                Deal d = deals.get(position);
                Intent intent;
                if (!TextUtils.isEmpty(d.getButtonLink()) && TextUtils.isDigitsOnly(d.getButtonLink())) {
                    AnalyticsTracker.sendEvent(context, "home-action", "daily-deal-list-tapped", "recipe-sheet");

                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("marmiton://recipe?id=" + d.getButtonLink()));

                    context.startActivity(intent);
                } else {
                    AnalyticsTracker.sendEvent(context, "home-action", "daily-deal-list-tapped", "daily-deal");
                    intent = new Intent(context,
                            DealActivity.class);
                    Bundle bundle = new Bundle();
                    // Pass the selected offer position to the deal screen
                    bundle.putInt("offer_position", position);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        // Only the first page makes this view visible; other pages keep the layout's default
        // visibility.
        if (position == 0) {
            (itemView.findViewById(R.id.text_daily_pepite)).setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return deals != null ? Math.min(deals.size(), HOME_DEALS_NUMBER) : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return view == o;
    }

}
