package ralnetia.kr.alltourmap;

import android.os.Bundle;

import ralnetia.kr.alltourmap.ads.BannerAdManager;

/**
 * 가볼 곳: the bookmarked places on the map and in a list, with their counts.
 */
public class BookmarkActivity extends BaseActivity {
    BannerAdManager lifecycleHelper = new BannerAdManager();
    MenuController viewHelper = new MenuController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        MyApplication.instance.initActivity(this, true);
        setTitle("가볼 곳");

        viewHelper.setMenuClickListener();
        viewHelper.showMainMenu();
        lifecycleHelper.loadBanner(this);
    }

    @Override
    protected void onDestroy() {
        lifecycleHelper.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        lifecycleHelper.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.resume();
        // The counts are rebuilt on every resume, so bookmarks changed on other screens show.
        viewHelper.showGpsMenu();
        viewHelper.cacheAllState(getClass().getName());
    }
}
