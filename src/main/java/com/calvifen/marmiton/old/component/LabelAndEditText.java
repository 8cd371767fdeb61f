/*
 * Compound view pairing a label with an editable field. The attribute constructors inflate the
 * label_and_edit_text layout into this LinearLayout. setView then sets the label from the first
 * CreateAccount styleable attribute and stores the field for getEditText. The Context-only
 * constructor inflates nothing, so getEditText returns null for views built that way.
 */
package com.calvifen.marmiton.old.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;

public class LabelAndEditText extends LinearLayout {
	protected EditText editText = null;
	
	public LabelAndEditText(Context context) {
		super(context);
	}

	public LabelAndEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.label_and_edit_text, this);

		setView(context, view, attrs);
	}
	
	@TargetApi(11)
	public LabelAndEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(context, R.layout.label_and_edit_text, this);

		setView(context, view, attrs);	
	}
	
	
	protected void setView(Context context, View view, AttributeSet attrs) {
		// Index 0 in getString below is the first CreateAccount attribute; the finally block
		// recycles the TypedArray even if a lookup throws.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CreateAccount, 0, 0);

		try {
			String t = typedArray.getString(0);

			if (view != null) {
				final TextView textView = (TextView) view.findViewById(R.id.label_and_edit_text_cell_text);
				editText = (EditText) view.findViewById(R.id.label_and_edit_text_cell_editText);
				
				if (textView != null) {
					textView.setText(t);
				}
			}
		} finally {
			typedArray.recycle();
		}	
	}

	
	public EditText getEditText() {
		return editText;
	}
}
