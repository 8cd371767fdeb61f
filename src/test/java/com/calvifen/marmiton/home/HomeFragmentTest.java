package com.calvifen.marmiton.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import testutil.TestServer;

/** Nothing in the app hosts HomeFragment: the test hosts it as Gen B hosts its other fragments, its deep link as argument. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    public static class Host extends MockupFragmentActivity {
        @Override
        protected Fragment getMockupFragment() {
            return new HomeFragment();
        }
    }

    private static Host start(String deeplink) {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(Host.class, new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))).setup().get();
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
        final Host host = start("marmiton://home");
        final RecyclerView list = host.findViewById(R.id.recyclerview_home);
        TestServer.INSTANCE.awaitMain(15_000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 10);
        List<String> rows = rows(list);
        // The home blocks (the data set's selections), the deals' swipe cell, the recipes and an ad slot among them.
        assertTrue(rows.containsAll(Arrays.asList("Cuisine végétarienne", "Bons plans", "Poêle à crêpes", "Quiche lorraine", "Ad", "Limonade maison")));
    }

    @Test
    public void videoListDeepLinkOpensTheVideosTab() {
        final Host host = start("marmiton://videolist");
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(host.getWindow().getDecorView(), "Mousse au chocolat") != null);
        // The data set's recipes with a video, the newest first; the recipe feed's recipes without one are not there.
        assertTrue(AppRunner.texts(host).contains("Quiche lorraine"));
        assertTrue(AppRunner.find(host.getWindow().getDecorView(), "Ratatouille") == null);
    }

    @Test
    public void explore() {
        for (String link : new String[]{"marmiton://videolist", "marmiton://search", "marmiton://cookbook", "marmiton://fridge"}) {
            try {
                Host host = start(link);
                long end = System.currentTimeMillis() + 3000;
                TestServer.INSTANCE.awaitMain(5_000, () -> System.currentTimeMillis() > end);
                System.out.println("EXPLORE " + link + " " + AppRunner.texts(host));
            } catch (Throwable e) {
                System.out.println("EXPLORE " + link + " " + e);
                StackTraceElement[] st = e.getCause() != null ? e.getCause().getStackTrace() : e.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("   " + st[i]);
                continue;
            }
        }
    }
}
