package com.calvifen.marmiton.ui.post.annotation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PostAnnotationActivityTest {

    @Test
    public void annotationIsStoredWithTheCookbookRecipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String server = TestServer.INSTANCE.start(context);
        String name = TestServer.INSTANCE.registerNewAccount().getProfile().getUsername();
        UserManager.getInstance().setUser(context, new User(new JSONObject().put("login", name).put("password", "Secret-pass1").put("guid", name)));

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://post_annotation"));
        Bundle bundle = new Bundle();
        bundle.putInt("annotation_recipe_id", 2);
        deepLink.putExtra("bundle", bundle);
        final PostAnnotationActivity activity = Robolectric.buildActivity(PostAnnotationActivity.class, deepLink).setup().get();
        ((TextView) activity.findViewById(R.id.edittext_annotation)).setText("Moins de sel");
        shadowOf(activity).clickMenuItem(R.id.menu_valid);
        // Collections while the post fetches the recipe, which is not stored yet.
        TestServer.INSTANCE.awaitMain(30_000, () -> { System.gc(); return shadowOf(activity).getResultCode() == Activity.RESULT_OK; });

        String cookbook = TestServer.INSTANCE.read(server + "/webservices/json.svc/GetCookbookByUserLogin?VersionNumber=1&UserLogin=" + name
                + "&UserPassword=Secret-pass1");
        assertTrue(cookbook, cookbook.contains("\"title\":\"Ratatouille\"") && cookbook.contains("\"privateComment\":\"Moins de sel\""));
        UserManager.getInstance().logout(context);
    }
}
