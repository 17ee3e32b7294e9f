package ralnetia.kr.alltourmap;

import android.os.Bundle;

import ralnetia.kr.alltourmap.ads.BannerAdManager;

/**
 * 가볼 곳: the bookmarked places on the map and in a list, with their counts.
 */
public class BookmarkActivity extends BaseActivity {
    BannerAdManager adManager = new BannerAdManager();
    MenuController menuController = new MenuController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        MyApplication.instance.initActivity(this, true);
        setTitle("가볼 곳");

        menuController.setMenuClickListener();
        menuController.showMainMenu();
        adManager.loadBanner(this);
    }

    @Override
    protected void onDestroy() {
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
        // The counts are rebuilt on every resume, so bookmarks changed on other screens show.
        menuController.showGpsMenu();
        menuController.registerKeySteps(getClass().getName());
    }
}
