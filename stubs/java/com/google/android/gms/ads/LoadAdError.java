// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no rendering,
// never clicks. Loads report loaded through their listener on the main thread.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
