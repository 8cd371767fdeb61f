/*
 * Immutable fetch settings, a timeout and a minimum interval between fetches, built through the
 * nested Builder. The builder starts from 60 and Firebase Remote Config's default minimum fetch
 * interval, and it validates each setter at call time. build() copies the current values into a
 * new FetchConfig, so later builder changes do not alter configs already built.
 */
package app.fetch;

import androidx.annotation.NonNull;

public class FetchConfig {
    private final long fetchTimeout;
    private final long minimumFetchInterval;

    public static class Builder {
        private long fetchTimeout = 60;
        private long minimumFetchInterval = com.google.firebase.remoteconfig.internal.ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        @NonNull
        public FetchConfig build() {
            return new FetchConfig(this);
        }

        @NonNull
        public Builder setFetchTimeout(long timeout) throws IllegalArgumentException {
            // Zero is accepted; only negative values throw, and the message names the rejected
            // value.
            if (timeout >= 0) {
                this.fetchTimeout = timeout;
                return this;
            }
            throw new IllegalArgumentException(String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument",
                    Long.valueOf(timeout)));
        }

        @NonNull
        public Builder setMinimumFetchInterval(long interval) {
            if (interval >= 0) {
                this.minimumFetchInterval = interval;
                return this;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Minimum interval between fetches has to be a non-negative number. ");
            stringBuilder.append(interval);
            stringBuilder.append(" is an invalid argument");
            throw new IllegalArgumentException(stringBuilder.toString());
        }
    }

    private FetchConfig(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }
}
