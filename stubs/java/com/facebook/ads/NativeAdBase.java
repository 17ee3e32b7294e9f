// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network,
// never clicks. A load reports loaded through its listener on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private boolean loaded = false;
    private boolean destroyed = false;

    public static class NativeLoadAdConfig {
        NativeAdListener listener;
    }

    public class NativeAdLoadConfigBuilder {
        private final NativeLoadAdConfig config = new NativeLoadAdConfig();

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * Ignored here; the SDK uses the flag to choose which media to cache.
         */
        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return config;
        }
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Uses no network here. One main-looper turn later it sets loaded and calls onAdLoaded, unless
     * destroy came first, and it never calls onError.
     */
    public void loadAd(final NativeLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (config.listener != null) {
                    config.listener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
