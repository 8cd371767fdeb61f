package com.calvifen.marmiton.old.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A view showing the items of an adapter, with a listener told of a tap on one of them.
 */
public abstract class CarouselAdapter<T extends Adapter> extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	protected T adapter;
	protected OnItemClickListener onItemClickListener;

	public CarouselAdapter(Context context) {
		super(context);
	}

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public T getAdapter() {
		return adapter;
	}

	public int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	protected boolean performItemClick(View view, int position) {
		if (onItemClickListener != null && adapter != null) {
			onItemClickListener.onItemClick(this, view, position, adapter.getItemId(position));
			return true;
		}
		return false;
	}
}
