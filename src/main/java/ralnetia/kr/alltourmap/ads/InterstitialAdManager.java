/*
 * Loads a Google Mobile Ads interstitial and shows it when asked, skipping all ads when
 * isBeforeExpiry() or isDataReady() is true. A successful load stores the ad, calls
 * setSelectedTab(1) and attaches callbacks. These clear the stored ad once it is shown, move
 * showState from 2 to 3, and close any open SearchingAdDialog; dismissal also starts the next load
 * through reloadAd. showAd returns true only when ads are skipped or show() ran without throwing.
 * Otherwise it starts a load and returns false.
 */
package ralnetia.kr.alltourmap.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.SearchingAdDialog;

public class InterstitialAdManager {
    /**
     * Null until a load succeeds, and null again after the ad is shown or fails to show; showAd
     * decides what to do from it.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * reset sets this back to 0, and only the content callbacks below move it from 2 to 3; any
     * other value is left unchanged.
     */
    public int showState = 0;
    boolean shown;

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, so interstitialAd is still null when loadAd returns and is
        // filled in only in onAdLoaded.
        InterstitialAd.load(MyApplication.instance.getApplicationContext(), MyApplication.instance.getResources().getString(R.string.select_fulldp_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd _interstitialAd) {
                        interstitialAd = _interstitialAd;
                        MyApplication.instance.setSelectedTab(1);

                        Log.d("TAG", "Interstitial onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Showing and dismissal both advance 2 to 3, so whichever callback
                                // fires first makes the change.
                                if (showState == 2) {
                                    showState = 3;
                                }
                                // Starting the next load on dismissal lets a later showAd find an
                                // ad ready; reloadAd still honours the skip checks.
                                reloadAd();
                                if (SearchingAdDialog.current != null) {
                                    SearchingAdDialog.current.showDone();
                                    SearchingAdDialog.current.dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.

                                if (showState == 2) {
                                    showState = 3;
                                }
                                // Clearing the reference once shown stops the same ad from being
                                // shown twice; a later showAd then triggers a fresh load.
                                interstitialAd = null;
                                if (SearchingAdDialog.current != null) {
                                    SearchingAdDialog.current.showDone();
                                    SearchingAdDialog.current.dismissAllowingStateLoss();
                                }
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        // After a failure there is nothing to show, and the next showAd starts a
                        // new load through reset.
                        interstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    }
                });
    }

    public void reloadAd() {
        // Unlike reset, reloadAd checks the skip conditions and leaves showState unchanged.
        if (MyApplication.isBeforeExpiry() || MyApplication.instance.isDataReady()) {
            return;
        }
        loadAd();
        shown = false;
    }

    /**
     * Starts a load with no skip checks of its own; showAd calls it only after its own skip checks
     * have passed.
     */
    public void reset() {
        shown = false;
        showState = 0;
        loadAd();
    }

    public boolean showAd(Activity activity) {
        if (MyApplication.isBeforeExpiry() || MyApplication.instance.isDataReady()) {
            return true;
        }
        if (interstitialAd != null) {
            try {
                interstitialAd.show(activity);
                return true;
            } catch (Exception ex) {
                // If show throws, the ad stays stored in the field and the caller gets false.
                return false;
            }
        }

        // At this point there is no ad, so reset sets showState to 0 and starts a fresh load; the
        // caller gets false and has to ask again later.
        if (interstitialAd == null) {
            reset();
        }
        if (interstitialAd != null) {
            reloadAd();
        }
        return false;
    }
}
