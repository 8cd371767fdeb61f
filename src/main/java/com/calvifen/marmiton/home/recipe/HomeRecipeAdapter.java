/*
 * Implements SmartRecyclerAdapter and ErrorableAdapter with no content of its own: it reports zero
 * items, returns null for the smart info, the ad references and the view holders, and binds
 * nothing.
 */
package com.calvifen.marmiton.home.recipe;

import android.content.Context;
import android.view.ViewGroup;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;

import java.util.HashMap;

public class HomeRecipeAdapter extends SmartRecyclerAdapter<SmartRecyclerAdapter.SmartViewHolder> implements ErrorableAdapter {

    public HomeRecipeAdapter(Context context, SmartActivityBase listener) {
        super(context, listener);
    }

    /**
     * The last-cell state passed in is discarded, so nothing is kept between calls.
     */
    @Override
    public void setLastCellState(int lastCellState) {

    }

    @Override
    public SmartInfo getSmartInfo() {
        return null;
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        return null;
    }

    @Override
    public SmartViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void smartOnBindViewHolder(SmartViewHolder holder, int position) {

    }

    @Override
    public int getSmartItemCount() {
        return 0;
    }
}
