/*
 * Shows the menu screen for the chosen city, titled with the area name from MyApplication.
 * onCreate sets the layout and up arrow, then lets MenuController wire its listener, show the main
 * and hashtag menus and register key steps under this class name. The banner is loaded during
 * creation and follows the activity's pause, resume and destroy. Key releases go to the shared
 * MyApplication.keyHandler first.
 */
package ralnetia.kr.alltourmap;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import ralnetia.kr.alltourmap.ads.BannerAdManager;

public class SelectActivity extends AppCompatActivity {
    BannerAdManager adManager = new BannerAdManager();
    /**
     * Constructed with the activity object, before onCreate. Its menu calls run only after
     * setContentView.
     */
    MenuController menuController = new MenuController(this);

    protected void initHelpers() {
        adManager.loadBanner(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after setContentView so the activity already has its layout.
        menuController.setDetailClickListener();
        menuController.showMainMenu();
        initHelpers();

        setTitle(MyApplication.instance.getAreaName());
        menuController.showHashtagMenu();

        // The full class name is the key under which the steps are registered.
        menuController.registerKeySteps(getClass().getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops the controller before the banner is destroyed and the activity is torn down.
        menuController = null;
        adManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The shared handler gets the first chance, and only keys it does not consume reach the
        // default handling.
        if (MyApplication.keyHandler.handleKeyUp(this, keyCode, event)) {
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean thisResult = false;
        switch (item.getItemId()) {
            case R.id.action_settings1:
                thisResult = true;
                // getHomeScreen stays null after clearAll until setupMainLayout runs again.
                MyApplication.instance.getHomeScreen().showAnnouncement(this, 1);
                break;
            case R.id.action_settings2:
            case R.id.action_settings2t:
                thisResult = true;
                MyApplication.instance.startBookmark(this);
                break;
            case android.R.id.home:
                thisResult = true;
                // The up arrow set in onCreate acts the same as the back button.
                onBackPressed();
                break;
            default:
                thisResult = super.onOptionsItemSelected(item);
                break;
        }
        return thisResult;
    }

    @Override
    protected void onPause() {
        // Pauses the banner before the activity pauses. onResume resumes it only after the
        // activity is resumed.
        adManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
    }

}
