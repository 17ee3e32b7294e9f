/*
 * Loads a Facebook Audience Network native ad and renders it into a FrameLayout supplied by the
 * caller. loadAd marks the manager enabled, drops any previous ad, and starts a new load unless
 * the "debugad" build type, isBeforeExpiry() or isDataReady() says to skip ads. reset reloads only
 * while the manager is enabled, and disable switches that off. renderAd shows a loaded ad, or
 * starts a load and returns false so the caller can try again. The listener and renderAd both call
 * setSelectedTab(1), and the first click on each loaded ad calls refreshData.
 */
package ralnetia.kr.alltourmap.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;

public class FacebookNativeAdManager {
    private static final String TAG = "b";
    private NativeAd nativeAd;
    /**
     * Both flags are cleared by loadAd and by reset, so they describe only the current ad.
     */
    public boolean rendered = false;
    public boolean clicked = false;
    /**
     * Set only by loadAd and cleared only by disable; reset does nothing while it is false.
     */
    private boolean enabled = false;

    // NativeAdListener for receiving ad events.
    private NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            Log.d(TAG, "facebook Native ad finished downloading all assets.");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "facebook Native ad is loaded and ready to be displayed!");
            // Comparing against the current nativeAd means a callback from an ad already replaced
            // by a later loadAd is ignored.
            if (nativeAd == ad && nativeAd != null) {
                MyApplication.instance.setSelectedTab(1);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "facebook Native ad clicked!");
            // Because of the clicked flag, refreshData runs at most once per loaded ad until reset
            // or loadAd clears the flag.
            if (!clicked) {
                MyApplication.instance.refreshData();
                clicked = true;
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(TAG, "facebook Native ad impression logged!");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e(TAG, "facebook Native ad failed to load: " + adError.getErrorMessage());
        }
    };

    public void reset() {
        if (!enabled) {
            return;
        }

        rendered = false;
        clicked = false;
        // When ads are skipped, the current ad is released without starting a new load.
        if (MyApplication.isBuildType("debugad") || MyApplication.isBeforeExpiry() || MyApplication.instance.isDataReady()) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = null;
        } else {
            loadAd();
        }
    }

    public void loadAd() {
        enabled = true;
        rendered = false;
        clicked = false;
        // The old ad is destroyed before the skip check, so even a skipped load frees the previous
        // one.
        destroyAd();
        if (MyApplication.isBuildType("debugad") || MyApplication.isBeforeExpiry() || MyApplication.instance.isDataReady()) {
            return;
        }

        nativeAd = new NativeAd(MyApplication.instance.getApplicationContext(), MyApplication.instance.getResources().getString(R.string.facebook_native_ad_unit_id));
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());
    }

    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void disable() {
        enabled = false;
        destroyAd();
    }

    /**
     * Returns true when the ad was rendered or ads are skipped. Returns false when no usable ad
     * exists (a load is started), when viewState.showState is not 1, or on a render error. The layout
     * is hidden first.
     */
    public boolean renderAd(FrameLayout layout) {
        layout.setVisibility(View.GONE);
        if (MyApplication.isBuildType("debugad") || MyApplication.isBeforeExpiry() || MyApplication.instance.isDataReady()) {
            rendered = true;
            MyApplication.instance.setSelectedTab(1);
            return true;
        }
        // No ad is ready yet, so a load is started and false is returned; the caller has to call
        // renderAd again after the load completes.
        if (nativeAd == null || !nativeAd.isAdLoaded() || nativeAd.isAdInvalidated()) {
            loadAd();
            return false;
        }
        // Any showState other than 1 in the application's viewState leaves the layout hidden, even
        // when an ad is loaded.
        if (MyApplication.instance.viewState.showState != 1) {
            return false;
        }

        try {
            // rendered is set before the view is built, so it stays true even if
            // NativeAdView.render throws below.
            rendered = true;
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            NativeAdViewAttributes viewAttributes =
                    new NativeAdViewAttributes()
                            .setBackgroundColor(0xFFFFFFFF)
                            .setTitleTextColor(0xFF4E5665)
                            .setDescriptionTextColor(0xFF90949C)
                            .setButtonBorderColor(0xFF4080FF)
                            .setButtonTextColor(0xFF4080FF)
                            .setButtonColor(0xFFFFFFFF);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(NativeAdView.render(MyApplication.instance.getApplicationContext(), nativeAd, viewAttributes), layoutParams);

            // Success on this path and the skip path both select tab 1, just as onAdLoaded does.
            MyApplication.instance.setSelectedTab(1);
            return true;
        } catch (Exception e) {
            Log.e("facebook NativeAd", e.toString());
        }
        return false;
    }
}
