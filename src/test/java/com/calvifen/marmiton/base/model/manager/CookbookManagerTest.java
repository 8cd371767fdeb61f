package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.UserResponse;
import com.calvifen.marmiton.base.model.entity.Recipe;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CookbookManagerTest {
    // The managers hold their listeners weakly: the test keeps them.
    private UserManager.UserManagerListener signup;
    private ThreadManager.ManagerListener<Recipe> login;
    private ThreadManager.BooleanManagerListener added;
    private ThreadManager.BooleanManagerListener removed;

    @Test
    public void aRecipeRemovedFromTheCookbookIsGoneFromTheServersCookbook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final String pseudo = "book" + System.nanoTime() % 1_000_000;
        final Object[] done = new Object[4];
        signup = new UserManager.UserManagerListener() {
            public void onLoadSuccess(UserResponse response) { done[0] = response; }
            public void onLoadError(int error) { done[0] = error; }
        };
        login = new ThreadManager.ManagerListener<Recipe>() {
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) { done[1] = response; }
            public void onLoadError(int error) { done[1] = error; }
        };
        added = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[2] = response; }
            public void onLoadError(int error) { done[2] = error; }
        };
        removed = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { done[3] = response; }
            public void onLoadError(int error) { done[3] = error; }
        };
        UserManager.getInstance().postUser(context, pseudo, "Secret-pass1", pseudo + "@mail.example", signup);
        TestServer.INSTANCE.awaitMain(15_000, () -> done[0] != null);
        UserManager.getInstance().getUser(context, pseudo, "Secret-pass1", login);
        TestServer.INSTANCE.awaitMain(15_000, () -> done[1] != null);
        try {
            CookbookManager.postRecipeToCookbook(context, 3, null, added);
            TestServer.INSTANCE.awaitMain(15_000, () -> done[2] != null);
            String cookbook = UrlBuilder.getCookbook(context, pseudo, "Secret-pass1");
            assertTrue(read(cookbook).contains("Mousse au chocolat"));

            // As the cookbook screen removes its selected recipes.
            CookbookManager.deleteRecipeToCookbook(context, new ArrayList<>(Arrays.asList(3)), removed);
            TestServer.INSTANCE.awaitMain(15_000, () -> done[3] != null);
            assertTrue("error " + done[3], done[3] instanceof BooleanResponse && ((BooleanResponse) done[3]).isSuccess());
            assertFalse(read(cookbook).contains("Mousse au chocolat"));
        } finally {
            UserManager.getInstance().logout(context);
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
