/*
 * Finds the banner view in the hosting activity, hides it, and requests an ad unless
 * MyApplication.isBeforeExpiry() or isDataReady() is true. The listener shows the banner only once
 * an ad has arrived. pause, resume and destroy pass lifecycle calls on to the same view, and each
 * does nothing until loadBanner has looked the view up.
 */
package ralnetia.kr.alltourmap.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ralnetia.kr.alltourmap.MyApplication;
import ralnetia.kr.alltourmap.R;

public class BannerAdManager {

    private AdView adView;

    public void loadBanner(Context context) {
        // The context must be an AppCompatActivity and hold R.id.adView, or this cast fails.
        adView = (AdView) ((androidx.appcompat.app.AppCompatActivity) context).findViewById(R.id.adView);
        // The banner is hidden first so nothing appears before onAdLoaded; when either skip check
        // returns early, the banner simply stays gone.
        adView.setVisibility(View.GONE);

        if (MyApplication.isBeforeExpiry()) {
            return;
        }
        if (MyApplication.instance.isDataReady()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad also calls stopTracking on the application.
                MyApplication.instance.stopTracking();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                String error =
                        String.format(
                                "domain: %s, code: %d, message: %s",
                                adError.getDomain(), adError.getCode(), adError.getMessage());
                // A failed load is only logged, so the banner stays hidden and no new request is
                // made here.
                Log.e("NativeAd", "Failed to load Banner ad with error " + error);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // The view becomes visible only here, and it gets the colorMain background behind
                // the ad.
                adView.setVisibility(View.VISIBLE);
                adView.setBackgroundColor(MyApplication.instance.getResources().getColor(R.color.colorMain));
                super.onAdLoaded();
                Log.d("TAG", "Banner onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * The null checks cover calls made before loadBanner has run.
     */
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }
}
