// Stand-in for the Facebook Android SDK 3.x (closed SDK): runs requests off the main thread and calls their
// callbacks on it.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		List<Response> responses = new ArrayList<>();
		for (Request r : requests) {
			responses.add(r.run());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < requests.length; i++) {
			requests[i].deliver(responses.get(i));
		}
	}
}
