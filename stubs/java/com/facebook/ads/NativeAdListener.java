// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network,
// never clicks. A load reports loaded through its listener on the main thread.
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onError(Ad ad, AdError adError);
}
