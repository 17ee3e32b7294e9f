// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network,
// never clicks. A load reports loaded through its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Renders a plain labelled box in the given colours. */
public class NativeAdView {
    /**
     * Ignores the ad and gives only an AD label, not the SDK's rendered template.
     */
    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setBackgroundColor(attributes.backgroundColor);
        view.setTextColor(attributes.titleTextColor);
        view.setMinHeight((int) (120 * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
