/*
 * AlertDialog builder that draws its title area from an inflated custom layout. The constructor
 * installs that view as the custom title and keeps its title, message, icon and divider views. The
 * overridden and added setters write to those views and return this for chaining. show builds the
 * dialog once, restyles it, and reuses the same dialog on later calls.
 */
package com.calvifen.marmiton.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;

public class WidgetDialogBuilder extends AlertDialog.Builder {

	private View mDialogView;
	private TextView mTitle;
	private TextView mMessage;
	private ImageView mIcon;
	private View mDivider;
	private AlertDialog alertDialog;

	public WidgetDialogBuilder(Context context) {
		super(context);
		mDialogView = View.inflate(context, R.layout.custom_dialog_layout, null);
		setCustomTitle(mDialogView);
		mTitle = (TextView) mDialogView.findViewById(com.calvifen.common.schemizer.R.id.alertTitle);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mIcon = (ImageView) mDialogView.findViewById(com.calvifen.common.schemizer.R.id.icon);
		mDivider = mDialogView.findViewById(R.id.titleDivider);
		// Title and divider start in the marmiton_main color and the icon in R.drawable.icon, and
		// the setters below can override them.
		mTitle.setTextColor(context.getResources().getColor(R.color.marmiton_main));
		mDivider.setBackgroundColor(context.getResources().getColor(R.color.marmiton_main));
		mIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
	}
	
	public WidgetDialogBuilder setDividerColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
		mDivider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	@Override
	public WidgetDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}
	
	public WidgetDialogBuilder setTitleColor(String color) {
		mTitle.setTextColor(Color.parseColor(color));
		return this;
	}

	@Override
	public WidgetDialogBuilder setMessage(int messageId) {
		mMessage.setText(messageId);
		return this;
	}

	@Override
	public WidgetDialogBuilder setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	public WidgetDialogBuilder setTitleTypeface(Typeface typeFace) {
		mTitle.setTypeface(typeFace);
		return this;
	}

	@Override
	public WidgetDialogBuilder setIcon(int drawableId) {
		mIcon.setImageResource(drawableId);
		return this;
	}

	@Override
	public WidgetDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}
	
	public WidgetDialogBuilder setCustomView(int resourceId, Context context) {
		View view = View.inflate(context, resourceId, null);
		// Each call adds one more inflated view to the customPanel frame, and earlier ones stay.
		FrameLayout parent = (FrameLayout) mDialogView.findViewById(com.calvifen.common.schemizer.R.id.customPanel);
		parent.addView(view);
		return this;
	}
	
	@Override
	public AlertDialog show() {
        // An empty title hides the whole top panel.
        if (mTitle.getText().equals(""))
        	mDialogView.findViewById(com.calvifen.common.R.id.topPanel).setVisibility(View.GONE);
        // Later calls cancel and reshow the dialog made on the first call, which keeps its
        // restyled buttons.
        if (alertDialog != null) {
        	this.alertDialog.cancel();
			this.alertDialog.show();
        } else {
			this.alertDialog = super.show();
			(this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)).setBackgroundResource(R.drawable.marmiton_list_selector_holo_light);
			(this.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)).setBackgroundResource(R.drawable.marmiton_list_selector_holo_light);
			((ViewGroup)mDialogView.getParent()).removeViewAt(3);
		}
        return this.alertDialog;
    }
	
	public void cancel() {
		// Only valid after show(), which sets alertDialog. Before that, this throws
		// NullPointerException.
		alertDialog.cancel();
	}
	
	public View getCustomView() {
		return mDialogView;
	}

}
