/*
 * loadAd always calls onError at once with "No fill"; the real class requests an ad over the
 * network instead.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network native ad (com.facebook.ads.NativeAd).
 * Senza rete: loadAd risponde sempre con onError (nessun annuncio).
 */
public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        config.listener.onError(this, new AdError("No fill"));
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
