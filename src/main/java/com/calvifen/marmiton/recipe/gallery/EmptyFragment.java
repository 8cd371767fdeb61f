/*
 * Shows a blank layout as a placeholder page.
 */
package com.calvifen.marmiton.recipe.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.Log;

public class EmptyFragment extends Fragment {

	// ================================================================================================
	// Members
	// ================================================================================================

	private View contentView;

	// ================================================================================================
	// Methods
	// ================================================================================================

	public static EmptyFragment newInstance() {
		return new EmptyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");

		// The inflated view is kept on the instance, so later onCreateView calls on the same
		// fragment return that view instead of inflating again. A null inflation result is passed
		// straight back.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_empty, container, false);
			if (contentView == null) return null;
		}

		return contentView;
	}
}
