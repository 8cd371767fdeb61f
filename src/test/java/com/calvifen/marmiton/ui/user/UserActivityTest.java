package com.calvifen.marmiton.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /** As ActivityStarter opens the screen: the log-in deep link, with the tab to show. */
    private static UserActivity open(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://user_login"));
        Bundle bundle = new Bundle();
        bundle.putInt("user_position", position);
        intent.putExtra("bundle", bundle);
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private static View tab(UserActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.layout_mockup).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void loginTabSignsInAndStoresTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        String name = TestServer.INSTANCE.registerNewAccount().getProfile().getUsername();
        final UserActivity activity = open(0);

        View login = tab(activity, UserLoginFragment.class);
        ((TextView) login.findViewById(R.id.edittext_pseudo)).setText(name);
        ((TextView) login.findViewById(R.id.edittext_password)).setText("Secret-pass1");
        login.findViewById(R.id.text_login).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(name, UserManager.getInstance().getUser().getPseudo());
        SharedPreferences preferences = context.getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("user_connected", false));
        assertFalse(preferences.contains("user_password"));
        UserManager.getInstance().logout(context);
    }

    @Test
    public void loginPseudoDropsOnlyTheSpacesOfAPastedName() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        TextView pseudo = tab(open(0), UserLoginFragment.class).findViewById(R.id.edittext_pseudo);
        pseudo.setText("jean dupont");
        assertEquals("jeandupont", pseudo.getText().toString());
    }

    @Test
    public void resetPasswordDialogSendsTheRequestForTheEmail() throws Exception {
        String server = TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        String name = "genb" + System.nanoTime() % 1_000_000;
        new URL(server + "/webservices/json.svc/CreateUser?UserLogin=" + name + "&UserPassword=Secret-pass1&UserEmail=" + name + "@mail.fr").openStream().close();
        final UserActivity activity = open(0);

        tab(activity, UserLoginFragment.class).findViewById(R.id.text_reset_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext_alert)).setText(name + "@mail.fr");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(activity).contains(activity.getString(R.string.demand_send)));
    }

    @Test
    public void resetPasswordForAnUnknownEmailShowsTheError() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final UserActivity activity = open(0);

        tab(activity, UserLoginFragment.class).findViewById(R.id.text_reset_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext_alert)).setText("nobody" + System.nanoTime() % 1_000_000 + "@mail.fr");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.gc();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(activity).contains(activity.getString(R.string.error_unknow)));
        assertFalse(AppRunner.texts(activity).contains(activity.getString(R.string.demand_send)));
    }

    @Test
    public void signupTabCreatesTheAccountOnTheServer() throws Exception {
        String server = TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        UserActivity activity = open(1);
        String name = "genb" + System.nanoTime() % 1_000_000;

        View signup = tab(activity, UserSignupFragment.class);
        ((TextView) signup.findViewById(R.id.edittext_pseudo)).setText(name);
        ((TextView) signup.findViewById(R.id.edittext_email)).setText(name + "@mail.fr");
        ((TextView) signup.findViewById(R.id.edittext_password)).setText("Secret-pass1");
        signup.findViewById(R.id.text_signup).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(AppRunner.texts(activity).contains(activity.getString(R.string.thanks_for_registering)));

        String user = TestServer.INSTANCE.read(server + "/webservices/json.svc/GetUser?UserLogin=" + name + "&UserPassword=Secret-pass1");
        assertTrue(user, user.contains("\"email\":\"" + name + "@mail.fr\""));
    }

    @Test
    public void facebookLoginSignsInTheLinkedAccountElseFillsTheSignupTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String server = TestServer.INSTANCE.start(context);
        final UserActivity activity = open(0);

        tab(activity, UserLoginFragment.class).findViewById(R.id.button_facebook).performClick();
        final View signup = tab(activity, UserSignupFragment.class);
        TestServer.INSTANCE.awaitMain(15_000, () -> ((ViewPager) activity.findViewById(R.id.pager_user)).getCurrentItem() == 1);
        // The stand-in's local Facebook account: its name as the pseudo, its e-mail; with a password, the sign-up creates it.
        assertEquals("Local_User", ((TextView) signup.findViewById(R.id.edittext_pseudo)).getText().toString());
        assertEquals("local.user@example.com", ((TextView) signup.findViewById(R.id.edittext_email)).getText().toString());
        ((TextView) signup.findViewById(R.id.edittext_password)).setText("Secret-pass1");
        signup.findViewById(R.id.text_signup).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(AppRunner.texts(activity).contains(activity.getString(R.string.thanks_for_registering)));
        String user = TestServer.INSTANCE.read(server + "/webservices/json.svc/GetUser?UserLogin=Local_User&UserPassword=Secret-pass1");
        assertTrue(user, user.contains("\"email\":\"local.user@example.com\""));

        // Once an account is linked to that Facebook user, the same button signs it in.
        String name = "genb" + System.nanoTime() % 1_000_000;
        String guid = new JSONObject(TestServer.INSTANCE.read(server + "/webservices/json.svc/CreateUser?UserLogin=" + name + "&UserPassword=Secret-pass1&UserEmail=" + name + "@mail.fr"))
                .getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("guid");
        new URL(server + "/webservices/json.svc/LinkAccountToFb?UserId=" + guid + "&FacebookId=" + Profile.getCurrentProfile().getId()).openStream().close();
        final UserActivity again = open(0);
        tab(again, UserLoginFragment.class).findViewById(R.id.button_facebook).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> shadowOf(again).getResultCode() == Activity.RESULT_OK);
        assertEquals(name, UserManager.getInstance().getUser().getPseudo());
        UserManager.getInstance().logout(context);
        new URL(server + "/webservices/json.svc/UnlinkAccountToFb?UserId=" + guid).openStream().close();
    }
}
