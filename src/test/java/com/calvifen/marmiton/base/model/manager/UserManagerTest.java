package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.UserResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    // The managers hold their listeners weakly: the test keeps them.
    private UserManager.UserManagerListener signup;
    private ThreadManager.ManagerListener<Recipe> login;

    @Test
    public void signUpThenLogInStoresTheConnectedUser() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final String pseudo = "genb" + System.nanoTime() % 1_000_000;
        final Object[] result = new Object[2];
        signup = new UserManager.UserManagerListener() {
            public void onLoadSuccess(UserResponse response) { result[0] = response; }
            public void onLoadError(int error) { result[0] = error; }
        };
        login = new ThreadManager.ManagerListener<Recipe>() {
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) { result[1] = "logged in"; }
            public void onLoadError(int error) { result[1] = error; }
        };

        // As the sign-up screen calls it: pseudo, password, e-mail.
        UserManager.getInstance().postUser(context, pseudo, "Secret-pass1", pseudo + "@mail.example", signup);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[0] != null);
        assertEquals(pseudo, ((UserResponse) result[0]).getUser().getPseudo());

        UserManager.getInstance().getUser(context, pseudo, "Secret-pass1", login);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[1] != null);
        assertEquals("logged in", result[1]);
        assertTrue(UserManager.getInstance().isConnected());
        TestServer.INSTANCE.awaitMain(15_000, () -> DatabaseManager.getInstance(context).hasUserWithId(pseudo));
        UserManager.getInstance().logout(context);
    }

    @Test
    public void aUserIsFoundInASetByItsPseudoAlone() throws Exception {
        // The same account, once as the web service gives it (with its guid) and once as typed in to log in.
        User served = new User(new org.json.JSONObject("{\"login\": \"alice\", \"guid\": \"4f2a\"}"));
        assertTrue(new java.util.HashSet<>(java.util.Collections.singleton(served)).contains(new User("alice", "secret")));
    }

    @Test
    public void takenPseudoAndWrongPasswordAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final String pseudo = "genb" + System.nanoTime() % 1_000_000;
        final Object[] result = new Object[3];
        signup = new UserManager.UserManagerListener() {
            public void onLoadSuccess(UserResponse response) { result[result[0] == null ? 0 : 1] = response; }
            public void onLoadError(int error) { result[result[0] == null ? 0 : 1] = error; }
        };
        login = new ThreadManager.ManagerListener<Recipe>() {
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) { result[2] = response; }
            public void onLoadError(int error) { result[2] = error; }
        };

        UserManager.getInstance().postUser(context, pseudo, "Secret-pass1", pseudo + "@mail.example", signup);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[0] != null);
        UserManager.getInstance().postUser(context, pseudo, "Secret-pass1", "other" + pseudo + "@mail.example", signup);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[1] != null);
        // The pseudo taken (1050112), from the sign-up request (8192) of a user (5).
        assertEquals(1050112 | 8192 | 5, result[1]);

        UserManager.getInstance().getUser(context, pseudo, "wrong-pass", login);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[2] != null);
        // A wrong password (5245440) at log-in (4096).
        assertEquals(5245440 | 4096 | 5, result[2]);
        assertTrue(!UserManager.getInstance().isConnected());
    }
}
