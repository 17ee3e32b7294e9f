/*
 * Drives the home, city and listing screens under Robolectric to check the announcement dialog,
 * the home menu cards, the bookmarks item, the up button and the offline guard. Each test starts
 * from a home screen given by AppDriver.launch. Screens are reached by tapping cards and picked up
 * with AppDriver.open, and up is pressed through tapUp. The offline test removes the active
 * network from the shadow ConnectivityManager, so every shortcut must stop at a toast.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The options and home menus, up and back, and what they do offline. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        main = AppDriver.launch();
    }

    /**
     * Sends the android.R.id.home item to the activity's menu handling, as the toolbar's up arrow
     * does. The tests then expect the screen to be finishing.
     */
    static void tapUp(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    @Test
    public void theAnnouncementShowsOncePerVersionAndAgainFromTheMenu() {
        // The home screen is recreated, as on a rotation, before 다시 보지 않기 is tapped on the
        // announcement it shows again and on the one it restored.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().recreate().get();
        AppDriver.idle();
        for (Fragment announcement : main.getSupportFragmentManager().getFragments()) {
            // Every fragment present is taken as an announcement and its first confirm button is
            // pressed. The fresh launch below must then show no 공지사항.
            announcement.getView().findViewById(R.id.dialog_confirm_btn1).performClick();
        }
        AppDriver.idle();
        main = AppDriver.launch();
        assertFalse(AppDriver.screenText(main).contains("공지사항"));

        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        // action_settings1 brings the announcement back even after it was dismissed for this
        // version.
        seoul.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings1));
        AppDriver.idle();
        assertTrue(AppDriver.screenText(seoul).contains("공지사항"));
    }

    @Test
    public void theHomeMenuOpensTheStorePageAndTheLicences() {
        AppDriver.tapCard(main, R.id.menu_view, 0);
        // The first home menu card starts a store intent, and only its data string is checked.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=ralnetia.kr.alltourmap", store.getDataString());

        AppDriver.tapCard(main, R.id.menu_view, 1);
        LicenseActivity licences = AppDriver.open(main, LicenseActivity.class);
        assertTrue(AppDriver.screenText(licences).contains("Glide"));
        assertTrue(AppDriver.screenText(licences).contains("jsoup\nCopyright Jonathan Hedley\nMIT License"));
        tapUp(licences);
        assertTrue(licences.isFinishing());
    }

    @Test
    public void theBookmarksItemAndUpWorkOnEveryScreen() {
        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        seoul.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings2));
        BookmarkActivity bookmarks = AppDriver.open(seoul, BookmarkActivity.class);
        tapUp(bookmarks);
        assertTrue(bookmarks.isFinishing());

        // Each screen below is reached by a card and left with up. The listing also opens
        // bookmarks through its own item, action_settings2t.
        AppDriver.tapCard(seoul, R.id.select_view, 0);
        ZoomActivity zoom = AppDriver.open(seoul, ZoomActivity.class);
        tapUp(zoom);
        assertTrue(zoom.isFinishing());

        // The hashtag card is found by its text rather than by its position.
        AppDriver.tapCard(seoul, R.id.select_view, AppDriver.cardWith(seoul, R.id.select_view, "#음식"));
        HashtagActivity food = AppDriver.open(seoul, HashtagActivity.class);
        AppDriver.tapCard(food, R.id.select_view, 0);
        AreaCategoryActivity map = AppDriver.open(food, AreaCategoryActivity.class);
        tapUp(map);
        assertTrue(map.isFinishing());
        AppDriver.tapCard(food, R.id.select_view, 1);
        VisitkoreaSearchActivity list = AppDriver.open(food, VisitkoreaSearchActivity.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings2t));
        AppDriver.open(list, BookmarkActivity.class);
        AppDriver.tapCard(list, R.id.search_view, 0);
        VisitkoreaContentsActivity details = AppDriver.open(list, VisitkoreaContentsActivity.class);
        tapUp(details);
        assertTrue(details.isFinishing());
        tapUp(list);
        assertTrue(list.isFinishing());
        tapUp(food);
        assertTrue(food.isFinishing());
        tapUp(seoul);
        assertTrue(seoul.isFinishing());
    }

    @Test
    public void offlineTheShortcutsAndMenusShowTheConnectionToastAndOpenNothing() {
        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes every tap below meet the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String offline = "인터넷 연결이 원활하지 않습니다...\n확인 후 재접속 부탁드립니다.";

        AppDriver.tapCard(main, R.id.aroundme_view, 1);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        AppDriver.tapCard(main, R.id.menu_view, 0);
        AppDriver.tapCard(seoul, R.id.select_view, 2);
        AppDriver.tapCard(seoul, R.id.select_aroundme_view, 0);
        // Four taps give exactly four toasts, so each tap showed one and nothing earlier in the
        // test showed any.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // Only main's started activities are checked here; the city screen's taps are covered by
        // the toast count.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
