package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PictureManagerTest {
    // The managers hold their listeners weakly: the test keeps them.
    private ThreadManager.BooleanManagerListener post;
    private ThreadManager.ManagerListener<Picture> list;

    @Test
    public void aPostedPictureIsListedWithTheRecipesAndCanBeReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        String name = TestServer.INSTANCE.registerNewAccount().getProfile().getUsername();
        UserManager.getInstance().setUser(context, new User(new JSONObject().put("login", name).put("password", "Secret-pass1").put("guid", name)));
        final Object[] result = new Object[3];
        post = new ThreadManager.BooleanManagerListener() {
            public void onLoadSuccess(BooleanResponse response) { result[result[0] == null ? 0 : 2] = response.isSuccess(); }
            public void onLoadError(int error) { result[result[0] == null ? 0 : 2] = error; }
        };
        list = new ThreadManager.ManagerListener<Picture>() {
            public void onLoadSuccess(MarmitonResponse2<Picture> response) { result[1] = response.getItems(); }
            public void onLoadError(int error) { result[1] = error; }
        };

        // As the picture screen posts it: the recipe, the picture and its file name.
        PictureManager.postPicture(context, 5, Bitmap.createBitmap(new int[] {Color.RED}, 1, 1, Bitmap.Config.ARGB_8888),
                "Photo-genbcore.jpg", post);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[0] != null);
        assertEquals(true, result[0]);

        // As the recipe's gallery lists them: the data set's pictures of the gazpacho (r5), then the one posted.
        PictureManager.getPicture(context, 0, 5, list);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[1] != null);
        List<Picture> pictures = (List<Picture>) result[1];
        Picture posted = pictures.get(pictures.size() - 1);
        assertTrue(posted.getUrl320x480(), posted.getUrl320x480().endsWith("/pictures/Photo-genbcore.png"));

        PictureManager.postReportPicture(context, posted.getGuid(), post);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[2] != null);
        assertEquals(true, result[2]);
        UserManager.getInstance().logout(context);
    }
}
