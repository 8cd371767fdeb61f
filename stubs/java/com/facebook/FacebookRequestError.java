// Stand-in for the Facebook Android SDK 3.x (closed SDK): the error of a Graph API request.
package com.facebook;

public class FacebookRequestError {
	public enum Category {
		AUTHENTICATION_RETRY,
		AUTHENTICATION_REOPEN_SESSION,
		PERMISSION,
		SERVER,
		THROTTLING,
		OTHER,
		BAD_REQUEST,
		CLIENT
	}

	private final Category category;
	private final String errorMessage;
	private final int errorCode;

	public FacebookRequestError(Category category, String errorMessage) {
		this(category, errorMessage, -1);
	}

	public FacebookRequestError(Category category, String errorMessage, int errorCode) {
		this.category = category;
		this.errorMessage = errorMessage;
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Category getCategory() {
		return category;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean shouldNotifyUser() {
		return category == Category.AUTHENTICATION_RETRY || category == Category.AUTHENTICATION_REOPEN_SESSION;
	}

	public int getUserActionMessageId() {
		return 0;
	}
}
