package com.calvifen.marmiton.ui.post.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calvifen.marmiton.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PostPictureActivityTest {

    @Test
    public void aFilterIsChosenFromTheFilterBar() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppRunner's device reports OpenGL ES 2.0, which GPUImage asks for; the JVM host creates no surface, so nothing is drawn.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://post_picture"));
        Bundle bundle = new Bundle();
        bundle.putInt("recipe_id", 2);
        deepLink.putExtra("bundle", bundle);
        Activity activity = AppRunner.start(deepLink).front();

        // The bar starts with the plain picture, then the filters (the last one scrolled out of sight).
        assertEquals(Arrays.asList("Normal", "Sweet", "Creamy", "Acid", "Spicy"), AppRunner.texts(activity).subList(0, 5));
        View sweet = (View) AppRunner.find(activity.getWindow().getDecorView(), "Sweet").getParent();
        assertEquals(View.GONE, sweet.findViewById(R.id.image_tick).getVisibility());
        sweet.performClick();
        assertEquals(View.VISIBLE, sweet.findViewById(R.id.image_tick).getVisibility());
    }
}
