/*
 * Feeds a ViewPager of deal cards. setDeals stores the given deals twice in a row, so there are
 * twice as many pages as deals, and instantiateItem inflates one card per page. Each card shows
 * the deal picture loaded through Glide, its title, a date line and a headline driven by the Home
 * given to setAssociatedHome. Context, listener and home are held weakly, so once one is collected
 * a new page is either not built or lacks the parts that needed it.
 */
package com.calvifen.marmiton.home.recipe;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.DateHelper;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.Home;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeDealSwipeAdapter extends PagerAdapter {

    private ArrayList<Deal> deals = new ArrayList<>();
    private WeakReference<Context> contextRef;
    private WeakReference<AATHomeRecipeAdapter.HomeRecipeAdapterListener> listenerRef;
    /**
     * Null until setAssociatedHome is called; while it is unset or collected, headlines stay
     * hidden and deal clicks do nothing.
     */
    private WeakReference<Home> homeRef;

    public HomeDealSwipeAdapter(Context context, AATHomeRecipeAdapter.HomeRecipeAdapterListener listener) {
        contextRef = new WeakReference<>(context);
        if(listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = null;
        // Once the context is collected, nothing is inflated or added and null is returned as the
        // page key.
        if(deals != null && contextRef != null && contextRef.get() != null) {
            // Positions index the doubled list: with 3 deals, pages 0 to 5 show deals 0, 1, 2, 0,
            // 1, 2.
            final Deal deal = deals.get(position);
            LayoutInflater layoutInflater = LayoutInflater.from(contextRef.get());
            view = (ViewGroup) layoutInflater.inflate(R.layout.adapter_home_selection_swipe_item, container, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.findViewById(R.id.container).setClipToOutline(true);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            String url = PictureHelper.getPictureUrlForView(deal.getPictures(), imageView);
            Glide.with(contextRef.get())
                    .load(url)
                    .placeholder(PictureHelper.getDefaultImageId(null))
                    .into(imageView);
            TextView titleTextView = (TextView) view.findViewById(R.id.title_textview);
            titleTextView.setText(deal.getTitle());
            TextView dateTextView = (TextView) view.findViewById(R.id.date_textview);
            // A past end date takes precedence and shows the expired label. An end date that fails
            // to parse counts as absent and falls through to the start-date checks.
            if(deal.getEndDate() != null && DateHelper.getDateFromDealFormat(deal.getEndDate()) != null && DateHelper.getDateFromDealFormat(deal.getEndDate()).before(new Date())) {
                dateTextView.setVisibility(View.VISIBLE);
                dateTextView.setText(R.string.expired);
            }
            else if(deal.getStartDate() != null) {
                Date date = DateHelper.getDateFromDealFormat(deal.getStartDate());
                if(date == null) {
                    dateTextView.setVisibility(View.INVISIBLE);
                }
                else {
                    dateTextView.setVisibility(View.VISIBLE);
                    if (DateUtils.isToday(date.getTime()) && contextRef != null && contextRef.get() != null) {
                        dateTextView.setText(contextRef.get().getString(R.string.today).toUpperCase());
                    } else {
                        dateTextView.setText(DateHelper.getStringForDeal(date));
                    }
                }
                // The handler is attached only in this branch, so expired deals and deals without
                // a start date get no click action; the home is read when the card is clicked, not
                // when it is built.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listenerRef != null && listenerRef.get() != null && homeRef != null && homeRef.get() != null)
                            listenerRef.get().onDealClick(deal, homeRef.get().getFormat());
                    }
                });
            }
            else {
                dateTextView.setVisibility(View.INVISIBLE);
            }
            TextView headlineTextView = (TextView) view.findViewById(R.id.text_headline);
            if(homeRef == null || homeRef.get() == null) {
                headlineTextView.setVisibility(View.GONE);
            }
            else {
                // Shown only for home format 12. The text is the home's header title, or the
                // default deals title when that title is null or empty.
                headlineTextView.setVisibility(homeRef.get().getFormat() == 12 ? View.VISIBLE : View.GONE);
                if (homeRef.get().getHeaderTitle() != null && !homeRef.get().getHeaderTitle().isEmpty()) {
                    headlineTextView.setText(homeRef.get().getHeaderTitle());
                } else {
                    headlineTextView.setText(R.string.deals_title);
                }
            }
            // destroyItem removes this same view and isViewFromObject compares against it, because
            // the view itself is the returned page key.
            container.addView(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        return deals == null ? 0 : deals.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.format(Locale.getDefault(), "%d", position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public void setAssociatedHome(Home home) {
        if(home == null) {
            this.homeRef = null;
        }
        else {
            this.homeRef = new WeakReference<>(home);
        }
    }

    public void setDeals(ArrayList<Deal> deals) {
        if(deals == null || deals.isEmpty()) {
            this.deals = new ArrayList<>();
            this.notifyDataSetChanged();
        }
        else {
            // Copying and then adding again doubles the list, e.g. [A,B] becomes [A,B,A,B]; the
            // page change listener halves the count to get back the real number of deals.
            this.deals = new ArrayList<>(deals);
            this.deals.addAll(deals);

            notifyDataSetChanged();
        }

    }

}
