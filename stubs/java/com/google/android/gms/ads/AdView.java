// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no rendering,
// never clicks. Loads report loaded through their listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner's place in the layout, 50 dp high; it shows no ad. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Reports the load to the listener set by then, as the real SDK does after its request. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public void pause() {}

    public void resume() {}
}
