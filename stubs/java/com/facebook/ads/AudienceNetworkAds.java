// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network,
// never clicks. A load reports loaded through its listener on the main thread.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here; the SDK starts its initialisation.
     */
    public static void initialize(Context context) {}
}
