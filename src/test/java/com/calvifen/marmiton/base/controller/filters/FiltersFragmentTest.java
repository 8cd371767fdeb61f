package com.calvifen.marmiton.base.controller.filters;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.ui.search.SearchResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    @Test
    public void theFilterPanelNarrowsTheSearch() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://search_keywords?keywords=oeuf"))).setup().get();
        final View window = activity.getWindow().getDecorView();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Quiche lorraine") != null);

        // The panel lists the data set's filters; the user picks the dish type "Dessert" and applies it.
        shadowOf(activity).clickMenuItem(R.id.menu_filters);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Dessert") != null);
        View cell = AppRunner.find(window, "Dessert");
        while (!(cell.getParent() instanceof AdapterView)) cell = (View) cell.getParent();
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), grid.getItemIdAtPosition(grid.getPositionForView(cell)));
        window.findViewById(R.id.apply_button).performClick();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Quiche lorraine") == null);
        assertTrue(AppRunner.find(window, "Mousse au chocolat") != null);
    }
}
