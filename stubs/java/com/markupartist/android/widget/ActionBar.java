// Stand-in for android-actionbar's ActionBar widget (markupartist, open source but not on Maven Central): a
// horizontal bar holding the views and the action buttons added to it; an IntentAction starts its intent on a tap.
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ActionBar extends LinearLayout {

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	public static class IntentAction implements Action {
		private final Context context;
		private final Intent intent;
		private final int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}

		@Override
		public void performAction(View view) {
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}

	private final LinearLayout actions;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		actions = new LinearLayout(context);
		actions.setOrientation(HORIZONTAL);
		super.addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void addAction(final Action action) {
		ImageButton button = new ImageButton(getContext());
		if (action.getDrawable() != 0) {
			button.setImageResource(action.getDrawable());
		}
		button.setOnClickListener(action::performAction);
		actions.addView(button);
	}

	public int getActionCount() {
		return actions.getChildCount();
	}

	@Override
	public void addView(View child) {
		super.addView(child, getChildCount() - 1);
	}
}
