package com.calvifen.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A fragment whose view (fragmentAbstractView) shows one of three states: loading, an error message (errorView)
 * or its content (contentView, which the subclass adds).
 */
public abstract class AbstractFragment extends Fragment {
	protected FrameLayout fragmentAbstractView;
	protected View contentView;
	protected TextView errorView;
	protected ProgressBar loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (fragmentAbstractView == null) {
			fragmentAbstractView = new FrameLayout(getActivity());
			loadingView = new ProgressBar(getActivity());
			fragmentAbstractView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			errorView = new TextView(getActivity());
			errorView.setGravity(Gravity.CENTER);
			errorView.setVisibility(View.GONE);
			fragmentAbstractView.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (fragmentAbstractView.getParent() instanceof ViewGroup) {
			((ViewGroup) fragmentAbstractView.getParent()).removeView(fragmentAbstractView);
		}
		return fragmentAbstractView;
	}

	public void loadLoadingView() {
		showState(View.VISIBLE, View.GONE, View.GONE);
	}

	public void loadErrorView() {
		showState(View.GONE, View.VISIBLE, View.GONE);
	}

	public void loadContentView() {
		showState(View.GONE, View.GONE, View.VISIBLE);
	}

	/** Shows the content built from the loaded data. */
	public abstract void loadContentView(Object data);

	private void showState(int loading, int error, int content) {
		if (loadingView != null) {
			loadingView.setVisibility(loading);
		}
		if (errorView != null) {
			errorView.setVisibility(error);
		}
		if (contentView != null) {
			contentView.setVisibility(content);
		}
	}
}
