// Stand-in for the Ogury SDK: the configuration that Ogury.start takes.
package com.ogury.sdk;

import android.content.Context;

public class OguryConfiguration {
    private final Context context;
    private final String assetKey;

    private OguryConfiguration(Context context, String assetKey) {
        this.context = context;
        this.assetKey = assetKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public static class Builder {
        private final Context context;
        private final String assetKey;

        public Builder(Context context, String assetKey) {
            this.context = context;
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(context.getApplicationContext(), assetKey);
        }
    }
}
