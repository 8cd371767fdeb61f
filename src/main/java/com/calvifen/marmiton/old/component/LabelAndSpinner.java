/*
 * Compound view pairing a label with a Spinner. The attribute constructors inflate the
 * label_and_spinner layout into this LinearLayout. setView then sets the label from the first
 * CreateAccount styleable attribute and stores the spinner for getSpinner. The Context-only
 * constructor inflates nothing, so getSpinner returns null for views built that way.
 */
package com.calvifen.marmiton.old.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;

public class LabelAndSpinner extends LinearLayout {
	protected Spinner spinner = null;

	public LabelAndSpinner(Context context) {
		super(context);
	}

	public LabelAndSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.label_and_spinner, this);

		setView(context, view, attrs);
	}
	
	@TargetApi(11)
	public LabelAndSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(context, R.layout.label_and_spinner, this);

		setView(context, view, attrs);	
	}
	
	
	protected void setView(Context context, View view, AttributeSet attrs) {
		// Index 0 in getString below is the first CreateAccount attribute; the finally block
		// recycles the TypedArray even if a lookup throws.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CreateAccount, 0, 0);

		try {
			String t = typedArray.getString(0);

			if (view != null) {
				final TextView textView = (TextView) view.findViewById(R.id.label_and_spinner_text);
				spinner = (Spinner) view.findViewById(R.id.label_and_spinner_spinner);
				
				if (textView != null) {
					textView.setText(t);
				}
			}
		} finally {
			typedArray.recycle();
		}	
	}

	
	public Spinner getSpinner() {
		return spinner;
	}
}
