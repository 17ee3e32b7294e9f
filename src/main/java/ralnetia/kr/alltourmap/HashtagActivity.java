package ralnetia.kr.alltourmap;

import android.os.Bundle;

import ralnetia.kr.alltourmap.ads.BannerAdManager;

/**
 * One tour hashtag in the chosen area: its places on the map or in a list, with their count.
 */
public class HashtagActivity extends BaseActivity {
    BannerAdManager lifecycleHelper = new BannerAdManager();
    MenuController viewHelper = new MenuController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        MyApplication.instance.initActivity(this, true);
        setTitle(new StringBuffer(MyApplication.instance.getCategoryName() + " [" + MyApplication.instance.getAreaName() + "]"));

        viewHelper.setListClickListener();
        viewHelper.showMainMenu();
        viewHelper.showGpsCountMenu();
        lifecycleHelper.loadBanner(this);
        viewHelper.cacheAllState(getClass().getName());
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
    }
}
