// Stand-in for the Google Now authentication library (closed, not on Maven): there is no Google Now service here,
// so asking for an auth code always answers that the service is disabled.
package com.google.android.now;

import android.content.Context;

import java.io.IOException;

public final class NowAuthService {
	private NowAuthService() {
	}

	public static class DisabledException extends Exception {
		public DisabledException(String message) {
			super(message);
		}
	}

	public static class TooManyRequestsException extends Exception {
	}

	public static class UnauthorizedException extends Exception {
	}

	public static class HaveTokenAlreadyException extends Exception {
		private final String accessToken;

		public HaveTokenAlreadyException(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getAccessToken() {
			return accessToken;
		}
	}

	public static String getAuthCode(Context context, String webAppClientId) throws IOException, DisabledException,
			TooManyRequestsException, UnauthorizedException, HaveTokenAlreadyException {
		throw new DisabledException("Google Now is not available");
	}
}
