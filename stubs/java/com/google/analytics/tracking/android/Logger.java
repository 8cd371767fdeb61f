// Stand-in for Google Analytics v3 for Android (closed SDK, not on Maven Central): the logger's level.
package com.google.analytics.tracking.android;

public interface Logger {
	enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	void setLogLevel(LogLevel level);
}
