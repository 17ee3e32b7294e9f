package ralnetia.kr.alltourmap;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that share the menu_scrolling options menu (announcement, bookmarks), up
 * and back, and the key walk.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings1:
                MyApplication.instance.getHomeScreen().showAnnouncement(this, 1);
                return true;
            case R.id.action_settings2:
            case R.id.action_settings2t:
                MyApplication.instance.startBookmark(this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (MyApplication.keyHandler.handleKeyUp(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
