package com.calvifen.marmiton.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.NavigationView;

import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.animation.facade.HomeFridgetAnimationFacade;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.CategoryManager;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.home.cookbook.HomeCookbookAdapter;
import com.calvifen.marmiton.home.fridge.HomeFridgeFragment;
import com.calvifen.marmiton.recipe.content.ContentActivity;
import com.calvifen.marmiton.ui.search.SearchResultsActivity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.AppRunner;
import testutil.TestServer;

/** Gen B's home tabs, started as the app starts them: by their deep links (home, search, videolist, cookbook, fridge). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** The last start's run: settle() lets the app go quiet after a click, as a user waits. */
    private static AppRunner.Run run;

    private static HomeActivity start(String deeplink) {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        run = AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
        return (HomeActivity) run.front();
    }

    /** The texts of the list's rows, each scrolled into view in turn (only the rows on screen are laid out). */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int c = 0; c < list.getChildCount(); c++) {
                collect(list.getChildAt(c), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !texts.contains(((TextView) view).getText().toString())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void recipeFeedShowsTheHomeBlocksDealsAndRecipes() {
        final HomeActivity host = start("marmiton://home");
        final RecyclerView list = host.findViewById(R.id.recyclerview_home);
        TestServer.INSTANCE.awaitMain(15_000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        // The deals come with their own request, once the home blocks are in.
        TestServer.INSTANCE.awaitMain(15_000, () -> rows(list).contains("Poêle à crêpes"));
        List<String> rows = rows(list);
        // The home blocks (the data set's selections), the deals' swipe cell, the recipes and an ad slot among them.
        assertTrue(rows.containsAll(Arrays.asList("Cuisine végétarienne", "Bons plans", "Poêle à crêpes", "Quiche lorraine", "Ad", "Limonade maison")));
    }

    /** The video titles among the rows, in their order. */
    private static List<String> videoTitles(RecyclerView list) {
        List<String> titles = rows(list);
        titles.retainAll(Arrays.asList("Quiche lorraine", "Mousse au chocolat", "Bœuf bourguignon"));
        return titles;
    }

    @Test
    public void videoTabSortedByMostViewedListsTheMostViewedFirst() {
        HomeActivity host = start("marmiton://videolist");
        RecyclerView list = host.findViewById(R.id.recyclerview_video);
        // The default order: the data set's.
        TestServer.INSTANCE.awaitMain(15_000, () -> list.getAdapter() != null && videoTitles(list).size() == 3);
        assertEquals(Arrays.asList("Quiche lorraine", "Mousse au chocolat", "Bœuf bourguignon"), videoTitles(list));
        // The sort menu's "Most viewed" reloads the list in the order of the views that each video shows.
        shadowOf(host).clickMenuItem(R.id.menu_view);
        TestServer.INSTANCE.awaitMain(15_000, () -> videoTitles(list).equals(Arrays.asList("Mousse au chocolat", "Bœuf bourguignon", "Quiche lorraine")));
        assertTrue(rows(list).containsAll(Arrays.asList("5400 views", "1200 views", "800 views")));
    }

    // The managers hold their listeners weakly: the test keeps them.
    private ThreadManager.BooleanManagerListener added;

    @Test
    public void searchTabShowsTrendsAndTheSearchesMade() {
        HomeActivity host = start("marmiton://search");
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(host).contains("Plat principal"));
        // A search from the tab's field opens the results, which keep it; back on the tab it is the last search.
        TextView field = host.findViewById(R.id.textview_search_toolbar);
        field.setText("chocolat");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(host).getNextStartedActivity();
        SearchResultsActivity searched = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(searched.getWindow().getDecorView(), "Mousse au chocolat") != null);
        HomeActivity again = start("marmiton://search");
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(again).contains("chocolat"));
        // The trends: the data set's dish types, the most common first.
        assertTrue(AppRunner.texts(again).containsAll(Arrays.asList("Plat principal", "Dessert")));
        // The last search's row runs it again: its saved search is read back, then searched.
        ((RecyclerView) again.findViewById(R.id.recyclerview_last_search)).getChildAt(0).performClick();
        SearchResultsActivity rerun = Robolectric.buildActivity(SearchResultsActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        System.gc();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(rerun.getWindow().getDecorView(), "Mousse au chocolat") != null);
    }

    private ThreadManager.BooleanManagerListener removed;

    /** Signs up and logs in a new account through Gen B's managers, then adds recipe 3 to its cookbook. */
    private String signedInWithRecipe3(Context context, final Object[] done) {
        final String pseudo = TestServer.INSTANCE.signInGenBUser(context);
        save(context, 3, null, done);
        return pseudo;
    }

    /** Adds a recipe to the cookbook under the category given (none if null). */
    private void save(Context context, int recipeId, String category, final Object[] done) {
        done[2] = null;
        added = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[2] = response; }
            public void onLoadError(int error) { done[2] = error; }
        };
        CookbookManager.postRecipeToCookbook(context, recipeId, category, added);
        // Collections while the add runs; it first fetches the recipe when none is stored.
        TestServer.INSTANCE.awaitMain(15_000, () -> { System.gc(); return done[2] != null; });
    }

    /** Opens the cookbook tab and waits for the recipe added and the account's categories as tabs (their own request). */
    private static HomeActivity cookbookTab() {
        final HomeActivity host = start("marmiton://cookbook");
        final RecyclerView list = host.findViewById(R.id.recyclerview_cookbook);
        // The tab loads once its opening animations have run on the main looper's clock.
        TestServer.INSTANCE.awaitMain(30_000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return AppRunner.find(list, "Mousse au chocolat") != null
                && AppRunner.texts(host).containsAll(Arrays.asList("All my recipes", "Entrées", "Plats", "Desserts"));
        });
        return host;
    }

    @Test
    public void cookbookTabListsTheUsersRecipesAndCategories() {
        Context context = RuntimeEnvironment.getApplication();
        signedInWithRecipe3(context, new Object[3]);
        try {
            HomeActivity host = cookbookTab();
            final RecyclerView list = host.findViewById(R.id.recyclerview_cookbook);
            // The letter 'M', then the recipe added.
            assertEquals("Mousse au chocolat", ((Recipe) ((HomeCookbookAdapter) list.getAdapter()).getItem(1)).getTitle());
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aRecipeRemovedFromTheCookbookIsGoneFromTheServersCookbook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Object[] done = new Object[4];
        String pseudo = signedInWithRecipe3(context, done);
        removed = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[3] = response; }
            public void onLoadError(int error) { done[3] = error; }
        };
        try {
            String cookbook = UrlBuilder.getCookbook(context, pseudo, "Secret-pass1");
            assertTrue(TestServer.INSTANCE.read(cookbook).contains("Mousse au chocolat"));
            // As the cookbook screen removes its selected recipes.
            CookbookManager.deleteRecipeToCookbook(context, new ArrayList<>(Arrays.asList(3)), removed);
            TestServer.INSTANCE.awaitMain(15_000, () -> done[3] != null);
            assertTrue("error " + done[3], done[3] instanceof BooleanResponse && ((BooleanResponse) done[3]).isSuccess());
            assertFalse(TestServer.INSTANCE.read(cookbook).contains("Mousse au chocolat"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aRecipeAddedWhileARemovalIsPendingLeavesBothToAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Object[] done = new Object[4];
        String pseudo = signedInWithRecipe3(context, done);
        removed = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[3] = response; }
            public void onLoadError(int error) { done[3] = error; }
        };
        done[2] = null;
        added = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[2] = response; }
            public void onLoadError(int error) { done[2] = error; }
        };
        try {
            // Recipe 3 is removed and recipe 4 added at once: neither request cancels the other.
            CookbookManager.deleteRecipeToCookbook(context, 3, removed);
            CookbookManager.postRecipeToCookbook(context, 4, null, added);
            TestServer.INSTANCE.awaitMain(15_000, () -> done[2] != null && done[3] != null);
            assertTrue("error " + done[3], done[3] instanceof BooleanResponse && ((BooleanResponse) done[3]).isSuccess());
            assertTrue("error " + done[2], done[2] instanceof BooleanResponse && ((BooleanResponse) done[2]).isSuccess());
            String cookbook = TestServer.INSTANCE.read(UrlBuilder.getCookbook(context, pseudo, "Secret-pass1"));
            assertFalse(cookbook.contains("Mousse au chocolat"));
            assertTrue(cookbook.contains("Pâte à crêpes"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aRecipeRemovedElsewhereLeavesTheCookbookTabWhenItComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        final Object[] done = new Object[4];
        TestServer.INSTANCE.signInGenBUser(context);
        // Filed under "Desserts", so that the unfiltered tab shows it.
        save(context, 3, "2d65ed91-6e30-4912-ba58-821b5e1e18dc", done);
        removed = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[3] = response; }
            public void onLoadError(int error) { done[3] = error; }
        };
        try {
            final HomeActivity host = cookbookTab();
            TestServer.INSTANCE.awaitMain(15_000, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return AppRunner.texts(host).contains("Mousse au chocolat");
            });
            // Removed from another screen while the tab is in the background; the tab comes back.
            CookbookManager.deleteRecipeToCookbook(context, new ArrayList<>(Arrays.asList(3)), removed);
            TestServer.INSTANCE.awaitMain(15_000, () -> done[3] != null);
            for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : run.started) {
                if (controller.get() == host) {
                    controller.pause().resume();
                }
            }
            TestServer.INSTANCE.awaitMain(15_000, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return !AppRunner.texts(host).contains("Mousse au chocolat");
            });
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aCategoryRenamedInTheEditorShowsUnderItsNewName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signedInWithRecipe3(context, new Object[3]);
        try {
            HomeActivity host = cookbookTab();
            // The editor of the categories (the toolbar's left button); a row swiped to the left asks for its new name.
            shadowOf(host).clickMenuItem(R.id.menu_cookbook_left);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
            View row = (View) AppRunner.find(editor.getWindow().getDecorView(), "Plats").getParent();
            RecyclerView rows = (RecyclerView) row.getParent();
            long now = SystemClock.uptimeMillis();
            float y = row.getTop() + row.getHeight() / 2f;
            for (int i = 0; i <= 10; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, row.getWidth() * (0.9f - 0.08f * i), y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText label = (EditText) AppRunner.find(ask.getWindow().getDecorView(), "Plats");
            label.setText("Plats du soir");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            System.gc();
            TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(rows, "Plats du soir") != null);
            // Closing the editor hands its categories back to the tabs; the server's list has the new name too.
            editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppRunner.texts(host).contains("Plats du soir"));
            assertTrue(TestServer.INSTANCE.read(UrlBuilder.getCategory(context, UserManager.getInstance().getUser().getGuid())).contains("Plats du soir"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    private ThreadManager.BooleanManagerListener renamedFirst, renamedSecond;

    @Test
    public void twoCategoriesRenamedInARowAreBothRenamed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.signInGenBUser(context);
        final Object[] done = new Object[2];
        renamedFirst = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[0] = response; }
            public void onLoadError(int error) { done[0] = error; }
        };
        renamedSecond = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[1] = response; }
            public void onLoadError(int error) { done[1] = error; }
        };
        try {
            String url = UrlBuilder.getCategory(context, UserManager.getInstance().getUser().getGuid());
            org.json.JSONArray items = new org.json.JSONObject(TestServer.INSTANCE.read(url)).getJSONObject("data").getJSONArray("items");
            // As the editor does for two rows renamed one after the other: neither rename is lost.
            CategoryManager.putCategory(context, items.getJSONObject(0).getString("guid"), "Pour commencer", renamedFirst);
            CategoryManager.putCategory(context, items.getJSONObject(1).getString("guid"), "Plats du soir", renamedSecond);
            TestServer.INSTANCE.awaitMain(15_000, () -> done[0] != null && done[1] != null);
            String renamed = TestServer.INSTANCE.read(url);
            assertTrue(renamed, renamed.contains("Pour commencer") && renamed.contains("Plats du soir"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aFavoriteMarkSavesThenRemovesTheRecipeOnTheResultsAndTheSearchTab() {
        Context context = RuntimeEnvironment.getApplication();
        signedInWithRecipe3(context, new Object[3]);
        try {
            SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://search_keywords?keywords=chocolat"))).setup().get();
            View screen = results.getWindow().getDecorView();
            TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(screen, "Mousse au chocolat") != null);
            View card = AppRunner.find(screen, "Mousse au chocolat");
            while (card.findViewById(R.id.image_favorite) == null) {
                card = (View) card.getParent();
            }
            savesThenRemoves(results, card.findViewById(R.id.image_favorite));

            // The search tab's last recipes: stored locally once added, then seen, as the recipe screen marks it.
            TestServer.INSTANCE.awaitMain(15_000, () -> DatabaseManager.getInstance(context).hasRecipeWithId(3));
            Recipe seen = DatabaseManager.getInstance(context).getRecipeWithId(3);
            seen.setHistory(System.currentTimeMillis());
            DatabaseManager.getInstance(context).createOrUpdateRecipe(seen);
            HomeActivity host = start("marmiton://search");
            RecyclerView lastRecipes = host.findViewById(R.id.recyclerview_last_recipe);
            TestServer.INSTANCE.awaitMain(15_000, () -> lastRecipes.getChildCount() > 0);
            savesThenRemoves(host, lastRecipes.getChildAt(0).findViewById(R.id.image_favorite));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    /** Taps the favorite mark twice; the removal's listener must outlive a garbage collection. */
    private static void savesThenRemoves(Activity screen, View mark) {
        mark.performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(screen).contains("Saved in your cookbook: Dessert"));
        mark.performClick();
        System.gc();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(screen).contains("Removed from your cookbook"));
    }

    @Test
    public void aRecipeMovedToACategoryShowsUnderItsTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pseudo = signedInWithRecipe3(context, new Object[3]);
        try {
            HomeActivity host = cookbookTab();
            final RecyclerView list = host.findViewById(R.id.recyclerview_cookbook);
            // Edit mode (the toolbar's right button), the recipe's card selected, then the move (the left button).
            shadowOf(host).clickMenuItem(R.id.menu_cookbook_right);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            View card = AppRunner.find(list, "Mousse au chocolat");
            while (card.getId() != R.id.layout_card_1) {
                card = (View) card.getParent();
            }
            card.performClick();
            shadowOf(host).clickMenuItem(R.id.menu_cookbook_left);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
            ((View) AppRunner.find(editor.getWindow().getDecorView(), "Plats").getParent()).performClick();
            System.gc();
            // Back in normal mode once the server has moved it; the "Plats" tab then lists it.
            TestServer.INSTANCE.awaitMain(15_000, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return "All my recipes".contentEquals(((TextView) host.findViewById(R.id.toolbar_title)).getText());
            });
            android.support.design.widget.TabLayout tabs = host.findViewById(R.id.tabs);
            tabs.getTabAt(2).select();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                Object item = ((HomeCookbookAdapter) list.getAdapter()).getItem(i);
                if (item instanceof Recipe) {
                    titles.add(((Recipe) item).getTitle());
                }
            }
            assertEquals(Arrays.asList("Mousse au chocolat"), titles);
            assertTrue(TestServer.INSTANCE.read(UrlBuilder.getCookbook(context, pseudo, "Secret-pass1")).contains("\"recipeCategoryId\":\"b5489f97-b357-42e9-876f-541cfb53665d\""));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aCategoryTabWithNoRecipeListsNone() {
        Context context = RuntimeEnvironment.getApplication();
        Object[] done = new Object[3];
        TestServer.INSTANCE.signInGenBUser(context);
        try {
            // The mousse under "Desserts", the ratatouille under "Plats"; nothing under "Entrées".
            save(context, 3, "2d65ed91-6e30-4912-ba58-821b5e1e18dc", done);
            save(context, 2, "b5489f97-b357-42e9-876f-541cfb53665d", done);
            HomeActivity host = cookbookTab();
            View tabs = host.findViewById(R.id.tabs);
            // "Entrées" chosen while the "Plats" tab still loads its page, which comes once the app goes quiet.
            ((View) AppRunner.find(tabs, "Plats").getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((View) AppRunner.find(tabs, "Entrées").getParent()).performClick();
            run.settle();
            List<String> shown = AppRunner.texts(host);
            assertTrue(shown.toString(), shown.contains("No recipe in this category") && !shown.contains("Ratatouille") && !shown.contains("Mousse au chocolat"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    @Test
    public void aRecipeSavedFromItsPageIsListedByTheCookbookTabAfterItReloads() {
        Context context = RuntimeEnvironment.getApplication();
        String pseudo = signedInWithRecipe3(context, new Object[3]);
        try {
            // The helper's add gives the recipe no category; its page saves it under its dish type's category.
            ContentActivity page = Robolectric.buildActivity(ContentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://content?id=3"))).setup().get();
            TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(page.getWindow().getDecorView(), "Mousse au chocolat") != null);
            shadowOf(page).clickMenuItem(R.id.menu_favorite);
            TestServer.INSTANCE.awaitMain(15_000, () -> { System.gc(); return AppRunner.texts(page).contains("Saved in your cookbook: Dessert"); });
            // The server files it there, so the tab's reload keeps it under that category's tab.
            assertTrue(TestServer.INSTANCE.read(UrlBuilder.getCookbook(context, pseudo, "Secret-pass1")).contains("\"recipeCategoryId\":\"2d65ed91-6e30-4912-ba58-821b5e1e18dc\""));
            HomeActivity host = cookbookTab();
            ((View) AppRunner.find(host.findViewById(R.id.tabs), "Desserts").getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            RecyclerView list = host.findViewById(R.id.recyclerview_cookbook);
            assertTrue(list.getVisibility() == View.VISIBLE && AppRunner.texts(list).contains("Mousse au chocolat"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    /** How many text views under view show this text, shown or not. */
    private static int count(View view, String text) {
        int n = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return n;
    }

    @Test
    public void theBottomBarKeepsItsFiveTabsWhenTheHomeViewIsShownAgain() {
        HomeActivity host = start("marmiton://home");
        HomeFragment home = (HomeFragment) host.getSupportFragmentManager().getFragments().get(0);
        // As when the home comes back from the back stack: its view goes, then its kept view is shown again.
        host.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        View bar = host.findViewById(R.id.bottom_navigation_bar);
        assertEquals(1, count(bar, host.getString(com.calvifen.marmiton.base.R.string.bottombar_title_5)));
    }

    @Test
    public void drawerLogInEntryOpensTheLoginScreen() {
        HomeActivity host = start("marmiton://home");
        // The feed's request is let finish first, so no answer of it lands in the next test.
        final RecyclerView list = host.findViewById(R.id.recyclerview_home);
        TestServer.INSTANCE.awaitMain(15_000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        ((HomeFragment) host.getSupportFragmentManager().getFragments().get(0)).openDrawer();
        NavigationView drawer = host.findViewById(R.id.drawer_home);
        drawer.getMenu().performIdentifierAction(R.id.menu_drawer_login, 0);
        assertEquals("marmiton://user_login", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void fridgePickerOpensAndItsChoiceSearches() {
        HomeActivity host = start("marmiton://fridge");
        // A first visit shows the fridge's intro: its button loads the shelves, then the fridge's slots show.
        host.findViewById(R.id.button_start).performClick();
        final RecyclerView fridge = host.findViewById(R.id.recyclerview_fridge);
        TestServer.INSTANCE.awaitMain(15_000, () -> fridge.getAdapter() != null && fridge.getChildCount() > 0);
        // An empty slot opens the picker (a bottom sheet): the shelves' ingredients.
        fridge.getChildAt(0).findViewById(R.id.layout_fridge_cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View ingredient = ((RecyclerView) picker.findViewById(R.id.recyclerview_fridge_shelf)).getChildAt(0);
        String name = ((TextView) ingredient.findViewById(R.id.textview_ingredient_name)).getText().toString();
        ingredient.findViewById(R.id.layout_fridge_cell).performClick();
        shadowOf(host).clickMenuItem(R.id.menu_shelves_fridge_validate);
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen ingredient is in the fridge, and the search button looks for recipes with it.
        assertTrue(AppRunner.texts(host).contains(name));
        host.findViewById(R.id.button_search_recipe_fridge).performClick();
        Intent results = shadowOf(host).getNextStartedActivity();
        assertEquals("marmiton://search_results", results.getDataString());
        assertEquals(name, results.getBundleExtra("bundle").getString("search_results_search_query"));
        // Ticking the ingredient off redraws its cell: the grid can reuse its cells afterwards.
        fridge.getChildAt(1).findViewById(R.id.layout_fridge_cell).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(fridge.getChildViewHolder(fridge.getChildAt(1)).isRecyclable());
    }

    @Test
    public void aFridgeLoadFailingWhileSearchingShowsTheErrorAlone() {
        HomeActivity host = start("marmiton://fridge");
        host.findViewById(R.id.button_start).performClick();
        final RecyclerView fridge = host.findViewById(R.id.recyclerview_fridge);
        TestServer.INSTANCE.awaitMain(15_000, () -> fridge.getAdapter() != null && fridge.getChildCount() > 0);
        // The search field touched: the grid makes room for the suggestions.
        long now = SystemClock.uptimeMillis();
        host.findViewById(R.id.textview_search_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // A fridge load fails meanwhile, as the tab's request reports it.
        HomeFragment home = (HomeFragment) host.getSupportFragmentManager().getFragments().get(0);
        for (android.support.v4.app.Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof HomeFridgeFragment) {
                ErrorManager.showErrorWithRequestTypeFridge(host, ErrorManager.ERROR_CODE_REQUEST_TYPE_FRIDGE,
                        (HomeFridgetAnimationFacade) org.robolectric.util.ReflectionHelpers.getField(tab, "animationHandler"));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertFalse(host.findViewById(R.id.scroll_view_fridge).isShown());
        assertTrue(host.findViewById(R.id.layout_error_fridge).isShown());
    }
}
