/*
 * Wraps another RecyclerView.AdapterDataObserver and forwards every change notification to it.
 * Each start position, and both positions of a move, first passes through the adapter's
 * getPositionByAddingAds. Item counts and payloads are forwarded unchanged.
 */
package com.calvifen.common.smart.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Pour ne pas casser l'adapter, il faut utiliser cet objet en proxy.
 * Ainsi les positions soumises pour la mise à jour vont etre converties
 * en tenant compte de la présence des pubs
 */
final class SmartAdapterDataObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Read on every ranged notification to map positions. onChanged is the only callback that does
     * not use it.
     */
    private SmartRecyclerAdapter adapter;
    private RecyclerView.AdapterDataObserver baseObserver;

    public SmartAdapterDataObserver(SmartRecyclerAdapter adapter, RecyclerView.AdapterDataObserver baseObserver) {
        this.adapter = adapter;
        this.baseObserver = baseObserver;
    }

    /**
     * Returns the wrapped observer as it was given, so it can be found again from this proxy.
     */
    public RecyclerView.AdapterDataObserver getBaseObserver() {
        return baseObserver;
    }

    @Override
    public void onChanged() {
        // A full change carries no position, so there is nothing to map.
        baseObserver.onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // Only the start position is mapped; itemCount reaches the wrapped observer as received.
        baseObserver.onItemRangeChanged(adapter.getPositionByAddingAds(positionStart), itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        baseObserver.onItemRangeChanged(adapter.getPositionByAddingAds(positionStart), itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        baseObserver.onItemRangeInserted(adapter.getPositionByAddingAds(positionStart), itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        baseObserver.onItemRangeRemoved(adapter.getPositionByAddingAds(positionStart), itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Both ends are mapped separately through the same adapter call, and itemCount is left as
        // is.
        baseObserver.onItemRangeMoved(adapter.getPositionByAddingAds(fromPosition), adapter.getPositionByAddingAds(toPosition), itemCount);
    }
}
