package com.calvifen.marmiton.ui.post.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.UserManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureChosenInTheGalleryIsShownAndPosted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String server = TestServer.INSTANCE.start(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = TestServer.INSTANCE.registerNewAccount().getProfile().getUsername();
        UserManager.getInstance().setUser(context, new User(new JSONObject().put("login", name).put("password", "Secret-pass1").put("guid", name)));
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://post_picture"));
        Bundle bundle = new Bundle();
        bundle.putInt("recipe_id", 4);
        deepLink.putExtra("bundle", bundle);
        AppRunner.Run run = AppRunner.start(deepLink);

        // The gallery (AppRunner's) hands back its photo: the screen shows it, over the camera's place.
        run.front().findViewById(R.id.button_storage).performClick();
        final Activity activity = run.settle();
        ImageView shown = activity.findViewById(R.id.image_validation);
        assertTrue(shown.isShown() && shown.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();

        activity.findViewById(R.id.text_validate).performClick();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(activity).contains(activity.getString(R.string.picture_receive)));
        String pictures = TestServer.INSTANCE.read(server + "/webservices/json.svc/GetRecipePicturesByRecipeId?RecipeId=4");
        assertTrue(pictures, pictures.contains("/pictures/Photo-"));
        // The picture posted and saved is the one shown (its filter and the camera's turn applied), not the gallery's original.
        SharedPreferences preferences = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        TestServer.INSTANCE.awaitMain(15_000, () -> preferences.contains("post_picture_last_save_name"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/marmiton",
                preferences.getString("post_picture_last_save_name", null))));
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        UserManager.getInstance().logout(context);
    }
}
