package com.calvifen.marmiton.base.controller.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.ui.search.SearchResultsActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    @Test
    public void theFilterPanelNarrowsTheSearch() {
        final SearchResultsActivity activity = search("oeuf", "Quiche lorraine").get();
        final View window = activity.getWindow().getDecorView();

        // The panel lists the data set's filters; the user picks the dish type "Dessert" and applies it.
        shadowOf(activity).clickMenuItem(R.id.menu_filters);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Dessert") != null);
        tap(activity, AppRunner.find(window, "Dessert"), 0.5f);
        window.findViewById(R.id.apply_button).performClick();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Quiche lorraine") == null);
        assertTrue(AppRunner.find(window, "Mousse au chocolat") != null);
    }

    @Test
    public void theFiltersAppliedAfterTheAppCameBackStillNarrowTheSearch() {
        final ActivityController<SearchResultsActivity> controller = search("oeuf", "Quiche lorraine");
        final SearchResultsActivity activity = controller.get();
        final View window = activity.getWindow().getDecorView();

        // The panel is open when the user leaves the app (its state saved) and comes back to pick "Dessert".
        shadowOf(activity).clickMenuItem(R.id.menu_filters);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Dessert") != null);
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Dessert") != null);
        tap(activity, AppRunner.find(window, "Dessert"), 0.5f);
        window.findViewById(R.id.apply_button).performClick();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Quiche lorraine") == null);
        assertTrue(AppRunner.find(window, "Mousse au chocolat") != null);
    }

    @Test
    public void theRatingFilterKeepsTheRecipesMarkedAtLeastAsHigh() {
        final SearchResultsActivity activity = search("tomate", "Gaspacho andalou").get();
        final View window = activity.getWindow().getDecorView();

        // The user scrolls the panel to the rating filter and taps its 4th star of 5: the gazpacho's reviews mark it 3/5.
        shadowOf(activity).clickMenuItem(R.id.menu_filters);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Dessert") != null);
        RecyclerView panel = window.findViewById(R.id.recyclerview);
        panel.scrollToPosition(panel.getAdapter().getItemCount() - 1);
        TestServer.INSTANCE.awaitMain(15_000, () -> window.findViewById(R.id.filter_rating_ratingbar) != null);
        tap(activity, window.findViewById(R.id.filter_rating_ratingbar), 0.7f);
        assertTrue(AppRunner.find(window, "4/5 et plus") != null);
        window.findViewById(R.id.apply_button).performClick();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Gaspacho andalou") == null && AppRunner.find(window, "Ratatouille") != null);
        assertTrue(AppRunner.find(window, "Salade niçoise") != null);
    }

    @Test
    public void theIngredientChipsAndTheNutriScoreColoursNarrowTheSearchBesideTheRating() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        JSONArray items = new JSONObject(TestServer.INSTANCE.read(UrlBuilder.getFilters(context))).getJSONObject("data").getJSONArray("items");
        ArrayList<Filter> filters = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            filters.add(new Filter(items.getJSONObject(i)));
        }
        Filter rating = filters.get(filters.size() - 3), chips = filters.get(filters.size() - 2), colours = filters.get(filters.size() - 1);
        assertTrue(rating.getType() == Filter.RATING && chips.getType() == Filter.CHIPS && colours.getType() == Filter.COLORS);

        // The panel's adapter keeps the picks: 4 stars, then olive oil from the fridge's shelves.
        SavedSearch search = new SavedSearch("");
        FiltersAdapter adapter = new FiltersAdapter(null, filters, search, null);
        adapter.addFilterValue(rating, new ArrayList<>(rating.getValues()).get(3));
        adapter.addIngredientValue(chips, new FridgeIngredient(new JSONObject("{\"id\": \"huile-olive\", \"name\": \"huile d'olive\"}")));

        // Olive oil is in the ratatouille and the salade niçoise (4/5), the houmous (5/5) and the gazpacho (3/5).
        String results = TestServer.INSTANCE.read(UrlBuilder.getRecipeSearch(context, search, null));
        assertTrue(results.contains("\"totalItems\":3") && results.contains("Ratatouille") && results.contains("Salade niçoise") && results.contains("Houmous express"));
        assertFalse(results.contains("Gaspacho"));

        // Then the first colour, Nutri-Score A, of which the ratatouille is the one.
        adapter.addFilterValue(colours, new ArrayList<>(colours.getValues()).get(0));
        results = TestServer.INSTANCE.read(UrlBuilder.getRecipeSearch(context, search, null));
        assertTrue(results.contains("\"totalItems\":1") && results.contains("Ratatouille"));
    }

    @Test
    public void theIngredientSearchFindsANameThatStartsWithACapital() throws Exception {
        ArrayList<FridgeIngredient> ingredients = new ArrayList<>();
        ingredients.add(new FridgeIngredient(new JSONObject("{\"id\": \"tomate\", \"name\": \"Tomate\"}")));
        FilterChipsSearchAdapter adapter = new FilterChipsSearchAdapter(ingredients, new ArrayList<FridgeIngredient>(), null);
        final int[] found = {-1};

        adapter.getFilter().filter("tom", count -> found[0] = count);

        TestServer.INSTANCE.awaitMain(15_000, () -> found[0] >= 0);
        assertEquals(1, adapter.getItemCount());
    }

    /** The results of a search by its deep link, against the stand-in server, once the given recipe shows. */
    private static ActivityController<SearchResultsActivity> search(String keywords, String shown) {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://search_keywords?keywords=" + keywords))).setup();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(controller.get().getWindow().getDecorView(), shown) != null);
        return controller;
    }

    /** A finger's tap on the view, at the given part of its width, as the screen delivers it to the window. */
    private static void tap(Activity activity, View view, float across) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() * across, y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
