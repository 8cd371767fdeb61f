package com.calvifen.marmiton.activities;

import android.os.Bundle;

/**
 * The list of the great classics (GreatClassicsFragment), in the drawer.
 */
public class MustListActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_must_list);
		setTitle(R.string.drawer_classics_recipes);
	}
}
