package com.calvifen.marmiton.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.MarmitonUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheHandlerTest {

	@Test
	public void deletingTheStoredUserLeavesNoUserToLoad() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(app.getString(R.string.cache_user_file), Context.MODE_PRIVATE))) {
			out.writeObject(new MarmitonUser("cook", "Secret-123"));
		}
		assertEquals("cook", CacheHandler.loadUser(app).getPseudo());

		CacheHandler.deleteUser(app);

		assertNull(CacheHandler.loadUser(app));
	}
}
