// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no rendering,
// never clicks. Loads report loaded through their listener on the main thread.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdShowedFullScreenContent() {}
}
