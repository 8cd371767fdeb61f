package com.calvifen.common.task;

/**
 * Told whether the web service answered a BooleanRequestTask with "success".
 */
public interface BooleanRequestTaskListener {
	void onSuccess(RequestTask task);

	void onError(RequestTask task);
}
