package com.calvifen.common.task;

import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.util.UrlGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

	@Test
	public void aListenerThatNothingElseHoldsIsToldAfterAGarbageCollection() throws Exception {
		GenAServer.start();
		final int[] told = new int[1];
		new RequestTask(RuntimeEnvironment.getApplication(), new RequestTaskListener() {
			public void onTaskEnd(RequestTask task) {
				told[0]++;
			}
		}, UrlGenerator.getSignIn("cook", "password")).execute();
		new BooleanRequestTask(RuntimeEnvironment.getApplication(), new BooleanRequestTaskListener() {
			public void onSuccess(RequestTask task) {
				told[0]++;
			}

			public void onError(RequestTask task) {
				told[0]++;
			}
		}, UrlGenerator.getSignIn("cook", "password"), null, null).execute();

		WeakReference<Object> collected = new WeakReference<>(new Object());
		while (collected.get() != null) {
			System.gc();
		}
		GenAServer.await(() -> told[0] == 2);
	}
}
