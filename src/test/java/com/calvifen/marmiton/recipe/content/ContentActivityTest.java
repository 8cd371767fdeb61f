package com.calvifen.marmiton.recipe.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.DeeplinkHelper;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.recipe.gallery.TakePictureFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Test
    public void recipeDeepLinkShowsTheRecipeFromTheServer() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://content?id=2"))).setup().get();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") != null);

        assertTrue(AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") != null);
    }

    @Test
    public void theRecipeDeepLinkThatTheAppBuildsOpensTheRecipe() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        String link = DeeplinkHelper.getRecipeDeeplink(RuntimeEnvironment.getApplication(), 2);

        final android.app.Activity front = AppRunner.start(AppRunner.intentFrom(link, null)).front();

        assertTrue(front instanceof ContentActivity);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(front.getWindow().getDecorView(), "Ratatouille") != null);
    }

    @Test
    public void theStepByStepOpensFromTheRecipeMenu() {
        final View window = openRatatouille().getWindow().getDecorView();

        // The FAB menu's "Step by step" row slides the steps up over the recipe, the first step shown.
        ((View) AppRunner.find(window, "Step by step").getParent()).performClick();

        awaitFrames(() -> shown(window, "Coupez l'aubergine, les courgettes, les poivrons et les tomates en dés."));
        assertTrue(window.findViewById(R.id.inner_container).isShown());
    }

    @Test
    public void theGalleryOpensFromTheRecipesPictureCount() {
        final View window = openRatatouille().getWindow().getDecorView();

        // The picture count over the recipe's picture opens its two pictures over the recipe.
        window.findViewById(R.id.text_picture_count).performClick();

        awaitFrames(() -> shown(window, "Next picture"));
        assertTrue(window.findViewById(R.id.inner_container).isShown());
    }

    @Test
    public void aPictureIsReportedFromTheGallery() throws Exception {
        UserManager.getInstance().setUser(RuntimeEnvironment.getApplication(),
                new User(new JSONObject().put("login", "cook").put("password", "Secret-pass1").put("guid", "cook")));
        try {
            final ContentActivity activity = openRatatouille();
            final View window = activity.getWindow().getDecorView();
            window.findViewById(R.id.text_picture_count).performClick();
            awaitFrames(() -> shown(window, "Next picture"));

            // The picture's menu asks first, then reports the picture shown.
            shadowOf(activity).clickMenuItem(R.id.menu_alert);
            awaitFrames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AppRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report").performClick();
            System.gc();

            awaitFrames(() -> shown(window, "Thanks, the picture was reported."));
            assertTrue(shown(window, "Thanks, the picture was reported."));
        } finally {
            UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void theAddPicturePageOfARecipeWithoutPictureIsOrange() {
        // The gallery's adapter gives the page no picture when the recipe has none.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TakePictureFragment.newInstance(null)).commitNow();

        ColorDrawable background = (ColorDrawable) host.findViewById(R.id.image_blur).getBackground();
        assertEquals(ContextCompat.getColor(host, R.color.orange_middle), background.getColor());
    }

    private static ContentActivity openRatatouille() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://content?id=2"))).setup().get();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") != null);
        // The step by step's and the gallery's arrows bounce for as long as they are shown: frames are drawn only when
        // the clock is moved (awaitFrames), so that the looper can become idle.
        ShadowChoreographer.setPaused(true);
        return activity;
    }

    /** Moves the main looper's clock on, frame by frame, until done() holds (15 s at most). */
    private static void awaitFrames(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean shown(View window, String text) {
        View view = AppRunner.find(window, text);
        return view != null && view.isShown();
    }
}
