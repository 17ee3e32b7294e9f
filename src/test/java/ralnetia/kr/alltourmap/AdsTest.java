package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ralnetia.kr.alltourmap.ads.BannerAdManager;
import ralnetia.kr.alltourmap.ads.ClickAdHistory;

/** Banners, the searching dialog's ads and the ad-free rule, behind the expiry gate. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    static SharedPreferences clicks() {
        return MyApplication.instance.getSharedPreferences("ClickAD", Context.MODE_PRIVATE);
    }

    /** Ad clicks recorded hoursAgo hours ago, from slot 0. */
    static void clickedAds(int count, long hoursAgo) {
        SharedPreferences.Editor editor = clicks().edit();
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            editor.putLong("ClickADTime_" + i, now - hoursAgo * 3600000 - i);
            editor.putString("ClickADType_" + i, "Interstitial");
        }
        editor.commit();
    }

    @Test
    public void pastTheExpiryDateBannersShowOnceLoadedUnlessTenClicksMadeTheAppAdFree() {
        assertFalse(MyApplication.isBeforeExpiry());
        MainActivity main = AppDriver.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // A banner request hides the banner until its listener reports it loaded.
        new BannerAdManager().loadBanner(main);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        AppDriver.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        clickedAds(10, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.idle();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void tenClicksWithin24HoursMakeTheAppAdFree() throws InterruptedException {
        ClickAdHistory history = new ClickAdHistory();
        // Clicks are kept by their time, so these are a few milliseconds apart, as a user's are.
        for (int i = 0; i < 9; i++) {
            MyApplication.instance.refreshData();
            Thread.sleep(3);
        }
        assertFalse(history.shouldShowAd());
        MyApplication.instance.stopTracking();
        assertTrue(history.shouldShowAd());
        assertTrue(MyApplication.instance.isDataReady());

        clicks().edit().clear().commit();
        clickedAds(10, 25);
        assertFalse(history.shouldShowAd());
        clickedAds(10, 24);
        assertTrue(history.shouldShowAd());
    }

    @Test
    public void withAllTwentySlotsUsedTheOldestIsReplaced() {
        SharedPreferences.Editor editor = clicks().edit();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            editor.putLong("ClickADTime_" + i, now - (i == 7 ? 48 : 30) * 3600000L - i);
            editor.putString("ClickADType_" + i, "Interstitial");
        }
        editor.commit();
        MyApplication.instance.stopTracking();
        assertTrue(clicks().getLong("ClickADTime_7", 0) >= now);
        assertEquals("benner", clicks().getString("ClickADType_7", ""));
        assertEquals("Interstitial", clicks().getString("ClickADType_8", ""));
    }

    SearchCategoryActivity openSearching(MainActivity main) {
        AppDriver.tapCard(main, R.id.aroundme_view, 1);
        return AppDriver.open(main, SearchCategoryActivity.class);
    }

    static View placeholder() {
        return SearchingAdDialog.current.getDialog().findViewById(R.id.fl_adplaceholder);
    }

    static void finish(SearchCategoryActivity searching) {
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        SearchingAdDialog.current.getDialog().findViewById(R.id.dialog_confirm_btn1).performClick();
        AppDriver.idle();
        searching.finish();
        AppDriver.idle();
    }

    @Test
    public void theSearchingDialogRotatesTheHouseAdTheNativeAdAndTheInterstitial() {
        MainActivity main = AppDriver.launch();
        AppDriver.waitUntil("the publisher's apps", () -> "OK".equals(AppDriver.read(MyApplication.instance, "mainView.scraper.status")));

        SearchCategoryActivity first = openSearching(main);
        assertEquals(1, AppDriver.read(MyApplication.instance, "currentMode"));
        assertEquals(View.VISIBLE, placeholder().getVisibility());
        assertTrue(AppDriver.screenText(first).contains("예시 여행 노트"));
        // A tap on the house ad opens the app's store page and ends the wait.
        ((FrameLayout) placeholder()).getChildAt(0).performClick();
        assertEquals("market://details?id=ralnetia.kr.sample.tripnotes", shadowOf(first).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppDriver.screenText(first).contains("완료\n확인"));
        finish(first);

        SearchCategoryActivity second = openSearching(main);
        assertEquals(2, AppDriver.read(MyApplication.instance, "currentMode"));
        assertTrue(AppDriver.screenText(second).contains("AD"));
        finish(second);

        SearchCategoryActivity third = openSearching(main);
        assertEquals(3, AppDriver.read(MyApplication.instance, "currentMode"));
        assertEquals(0, ((FrameLayout) placeholder()).getChildCount());
        // The interstitial's turn comes at the end of the countdown.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertTrue(AppDriver.screenText(third).contains("완료\n확인"));
        assertEquals(0, MyApplication.instance.viewState.showState);
    }
}
