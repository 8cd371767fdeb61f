/*
 * Merges several adapters into one list in which each section is preceded by a header row, and
 * sections keep the order they were added in. Every lookup walks the sections, subtracting each
 * section's count plus one for its header until the position falls inside a section. View types
 * are 0 for headers, followed by each section's own types shifted by a running offset. The header
 * of the second section is replaced by one cached view holding a banner ad above the header text;
 * ad load callbacks show or hide the banner on the UI thread.
 */
package com.calvifen.marmiton.old.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.marmiton.activities.R;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter more complex to see a list with header.
 */
public class ListSeparer extends BaseAdapter {
    /**
     * Keyed by header title; adding a title that is already present replaces that section's
     * adapter here while headers gains another entry.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * Titles in the same order as sections, so a section's index is also its position in this
     * adapter, as used by getView.
     */
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;
    protected Context w_ctx = null;
    protected SASAdView.AdResponseHandler bannerMiddleResponseHandler = null;
    protected SASBannerView mMiddleBannerView = null;
    private View viewMiddleBanner = null;

    public ListSeparer(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.list_header);
        w_ctx = context;
    }

    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * For example, with sections A of 2 items and B of 3: position 0 gives title A, 1–2 give A's
     * items 0–1, 3 gives title B, and 4–6 give B's items. Anything beyond that returns null.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    /**
     * Counts each section's items plus one header row; 2 and 3 items give 7.
     */
    public int getCount() {
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 to reserve type 0 for header rows.
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Section types are offset past the header type and past earlier sections' types; if A has
        // one type, A's rows get type 1 and B's rows start at type 2.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // The second section's header is built once and the same view is returned on every
                // call, regardless of convertView.
                if (sectionnum == 1) {
                    if (viewMiddleBanner == null) {
                        LayoutInflater vi = (LayoutInflater) w_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        viewMiddleBanner = vi.inflate(R.layout.list_header_with_banner, null);

                        mMiddleBannerView = (SASBannerView) viewMiddleBanner.findViewById(R.id.MarmitonMiddleBanner);
                        mMiddleBannerView.setLoaderView(null);

                        // Ad results switch the banner between visible and gone;
                        // setVisibilityBanner moves that change onto the UI thread.
                        bannerMiddleResponseHandler = new SASAdView.AdResponseHandler() {
                            public void adLoadingCompleted(SASAdElement adElement) {
                                setVisibilityBanner(View.VISIBLE);
                            }

                            public void adLoadingFailed(Exception e) {
                                setVisibilityBanner(View.GONE);
                            }
                        };

                        // The plain header text is appended below the banner inside the cached
                        // layout.
                        View v = vi.inflate(R.layout.list_header, null);
                        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(w_ctx, 30)));

                        TextView tv = (TextView) v;

                        tv.setText((String) section);

                        ((ViewGroup) viewMiddleBanner).addView(v);

                        if (mMiddleBannerView != null) {
                        }
                    }
                    return viewMiddleBanner;
                } else {
                    // The cached banner view is never passed to the headers adapter to be rebound
                    // as a plain header.
                    View v = headers.getView(sectionnum, convertView == viewMiddleBanner ? null : convertView, parent);
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(w_ctx, 30)));
                    return v;
                }
            }
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionnum++;
        }

        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * w_ctx must be an Activity, since the visibility change is posted through runOnUiThread.
     */
    private void setVisibilityBanner(final int visibility) {
        ((Activity) w_ctx).runOnUiThread(new Runnable() {
            public void run() {
                if (mMiddleBannerView != null) {
                    mMiddleBannerView.setVisibility(visibility);
                }
            }
        });
    }
}
