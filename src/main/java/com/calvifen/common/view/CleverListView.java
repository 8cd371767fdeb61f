package com.calvifen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A paged list whose footer shows the state of the next page: nothing, loading, or an error with a retry button.
 */
public class CleverListView extends ListView {
	public enum FooterEnum {
		NONE,
		LOADING_CONTENTS,
		ERROR_LOADING_NEXT
	}

	private final LinearLayout footer;
	private final ProgressBar progress;
	private final Button refreshButton;
	private FooterEnum footerState = FooterEnum.NONE;

	public CleverListView(Context context) {
		this(context, null);
	}

	public CleverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		refreshButton = new Button(context);
		refreshButton.setText(android.R.string.search_go);
		footer.addView(progress);
		footer.addView(refreshButton);
		addFooterView(footer, null, false);
		setFooterState(FooterEnum.NONE);
	}

	public void setCleverListViewRefreshButton(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}

	public FooterEnum getFooterState() {
		return footerState;
	}

	public void setFooterState(FooterEnum state) {
		footerState = state;
		progress.setVisibility(state == FooterEnum.LOADING_CONTENTS ? View.VISIBLE : View.GONE);
		refreshButton.setVisibility(state == FooterEnum.ERROR_LOADING_NEXT ? View.VISIBLE : View.GONE);
	}
}
