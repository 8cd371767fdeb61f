/*
 * Gives drawer activities a way to reach the list view registered under the platform list id, the
 * same id a ListFragment uses.
 */
package com.calvifen.marmiton.activities;

import android.widget.ListView;

public class AbstractListActivity extends DrawerActivity {

  public ListView getListView() {
    // use the ListFragment id
    return (ListView) findViewById(android.R.id.list);
  }

}
