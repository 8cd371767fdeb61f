package com.calvifen.common.task;

/**
 * Told on the main thread when a RequestTask has ended (its content, or its error message, is then set).
 */
public interface RequestTaskListener {
	void onTaskEnd(RequestTask requestTask);
}
