package com.calvifen.marmiton.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.facebook.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    // The manager holds its listener weakly: the test keeps it.
    private ThreadManager.ManagerListener<Recipe> login;
    private boolean loggedIn;

    @Test
    public void profileShowsTheUserLinksFacebookAndSavesTheEdits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String server = TestServer.INSTANCE.start(context);
        String name = "genb" + System.nanoTime() % 1_000_000;
        new URL(server + "/webservices/json.svc/CreateUser?UserLogin=" + name + "&UserPassword=Secret-pass1&UserEmail=" + name + "@mail.fr").openStream().close();
        login = new ThreadManager.ManagerListener<Recipe>() {
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) { loggedIn = true; }
            public void onLoadError(int error) { }
        };
        UserManager.getInstance().getUser(context, name, "Secret-pass1", login);
        TestServer.INSTANCE.awaitMain(15_000, () -> loggedIn);

        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://user_profile"))).setup().get();
        assertEquals(name, ((TextView) activity.findViewById(R.id.edittext_pseudo)).getText().toString());
        assertEquals(name + "@mail.fr", ((TextView) activity.findViewById(R.id.edittext_email)).getText().toString());

        // The switch links the account to the Facebook user signed in (the stand-in's), then unlinks it.
        activity.findViewById(R.id.switch_link_facebook).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> UserManager.getInstance().getUser().getIdFacebook() != 0);
        assertTrue(TestServer.INSTANCE.read(server + "/webservices/json.svc/GetUser?FacebookId=" + Profile.getCurrentProfile().getId()).contains("\"login\":\"" + name + "\""));
        activity.findViewById(R.id.switch_link_facebook).performClick();
        System.gc();
        TestServer.INSTANCE.awaitMain(15_000, () -> UserManager.getInstance().getUser().getIdFacebook() == 0);
        assertTrue(TestServer.INSTANCE.read(server + "/webservices/json.svc/GetUser?FacebookId=" + Profile.getCurrentProfile().getId()).contains("\"code\":34"));

        ((TextView) activity.findViewById(R.id.edittext_first_name)).setText("Jeanne");
        ((TextView) activity.findViewById(R.id.edittext_postal_code)).setText("69001");
        ((TextView) activity.findViewById(R.id.edittext_city)).setText("Lyon");
        ((TextView) activity.findViewById(R.id.edittext_birthdate)).setText("14 May 1990");
        activity.findViewById(R.id.text_validate).performClick();
        System.gc();
        TestServer.INSTANCE.awaitMain(15_000, activity::isFinishing);

        assertEquals("Lyon", UserManager.getInstance().getUser().getCity());
        String user = TestServer.INSTANCE.read(server + "/webservices/json.svc/GetUser?UserLogin=" + name + "&UserPassword=Secret-pass1");
        assertTrue(user, user.contains("\"firstName\":\"Jeanne\"") && user.contains("\"city\":\"Lyon\""));
        UserManager.getInstance().logout(context);
    }
}
