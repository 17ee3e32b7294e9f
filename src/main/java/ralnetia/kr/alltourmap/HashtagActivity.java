package ralnetia.kr.alltourmap;

import android.os.Bundle;

import ralnetia.kr.alltourmap.ads.BannerAdManager;

/**
 * One tour hashtag in the chosen area: its places on the map or in a list, with their count.
 */
public class HashtagActivity extends BaseActivity {
    BannerAdManager adManager = new BannerAdManager();
    MenuController menuController = new MenuController(this);
    int hashtagId;
    StringBuffer categoryName;
    StringBuffer areaName;
    StringBuffer areaCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        MyApplication.instance.initActivity(this, true);
        hashtagId = MyApplication.instance.getSelectedHashtagId();
        categoryName = MyApplication.instance.getCategoryName();
        areaName = MyApplication.instance.getAreaName();
        areaCode = MyApplication.instance.getContentTitle();
        setTitle(new StringBuffer(MyApplication.instance.getCategoryName() + " [" + MyApplication.instance.getAreaName() + "]"));

        menuController.setListClickListener();
        menuController.showMainMenu();
        menuController.showGpsCountMenu();
        adManager.loadBanner(this);
        menuController.registerKeySteps(getClass().getName());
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
        // The around-me and bookmark screens change the shared selection while this one waits.
        MyApplication.instance.setSessionFlag(Boolean.FALSE);
        MyApplication.instance.setSelectedHashtagId(hashtagId);
        MyApplication.instance.setCategoryName(categoryName);
        MyApplication.instance.setAreaName(areaName);
        MyApplication.instance.setContentTitle(areaCode);
        adManager.resume();
    }
}
