package com.calvifen.marmiton.recipe.post.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PostReviewActivityTest {

    @Test
    public void postedReviewIsStoredWithTheRecipe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String server = TestServer.INSTANCE.start(context);
        String name = TestServer.INSTANCE.registerNewAccount().getProfile().getUsername();
        UserManager.getInstance().setUser(context, new User(new JSONObject().put("login", name).put("password", "Secret-pass1").put("guid", name)));

        // As the recipe page opens it: the deep link with the rating given and the recipe.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://post_review"));
        Bundle bundle = new Bundle();
        bundle.putFloat("review_rating", 4f);
        bundle.putInt("review_recipe_id", 2);
        bundle.putString("review_recipe_type", "Plat principal");
        deepLink.putExtra("bundle", bundle);
        final PostReviewActivity activity = Robolectric.buildActivity(PostReviewActivity.class, deepLink).setup().get();
        ((TextView) activity.findViewById(R.id.edittext_review)).setText("Fondante, à refaire");
        shadowOf(activity).clickMenuItem(R.id.menu_valid);
        TestServer.INSTANCE.awaitMain(15_000, () -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        try (InputStream in = new URL(server + "/webservices/json.svc/GetLastRecipeReviews?RecipeId=2").openStream()) {
            String reviews = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reviews, reviews.contains("{\"author\":\"" + name + "\",\"rating\":4,\"text\":\"Fondante, à refaire\"}"));
        }
        UserManager.getInstance().logout(context);
    }

    @Test
    public void theRatingGivenStaysWhenTheScreenIsRecreated() {
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://post_review"));
        Bundle bundle = new Bundle();
        bundle.putFloat("review_rating", 4f);
        bundle.putInt("review_recipe_id", 2);
        deepLink.putExtra("bundle", bundle);

        // A rotation recreates the screen: the restored review keeps the rating the recipe page gave.
        Activity activity = Robolectric.buildActivity(PostReviewActivity.class, deepLink).setup().recreate().get();

        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rating_recipe)).getRating(), 0f);
    }
}
