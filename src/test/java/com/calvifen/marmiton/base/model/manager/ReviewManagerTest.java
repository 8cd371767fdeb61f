package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Review;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewManagerTest {
    // The managers hold their listeners weakly: the test keeps this one.
    private ThreadManager.ManagerListener<Review> listener;

    @Test
    public void aRecipesReviewsAreListed() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final Object[] result = new Object[1];
        listener = new ThreadManager.ManagerListener<Review>() {
            public void onLoadSuccess(MarmitonResponse2<Review> response) { result[0] = response; }
            public void onLoadError(int error) { result[0] = error; }
        };

        // As the recipe page asks for them: the ratatouille's (r2) reviews from the first.
        ReviewManager.getReview(context, 2, 0, listener);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[0] != null);

        assertTrue("error " + result[0], result[0] instanceof MarmitonResponse2);
        Review first = ((MarmitonResponse2<Review>) result[0]).getItems().get(0);
        assertEquals(5, first.getRating());
        assertEquals("Parfaite avec du riz.", first.getText());
    }
}
