/*
 * Tests MonkeyKeyHandler's key walk, which is driven only through onKeyUp. A five-key code toggles
 * the static MonkeyKeyHandler.enabled flag, and the same code turns it off again. While it is on,
 * key 167 moves to the next step on a screen, the F-key for that screen's depth opens the step,
 * and the same F-key pressed on the opened screen goes back. press reports whether the activity
 * consumed a key, so the tests can also check which keys pass through.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ralnetia.kr.alltourmap.monkey.MonkeyKeyHandler;

/** The key walk (monkey mode) that steps through the screens with function keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyWalkTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        main = AppDriver.launch();
    }

    static boolean press(Activity activity, int keyCode) {
        // Only key-up is sent, since the handler reacts in onKeyUp.
        boolean handled = activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling lets any started activity or finish take effect before the caller asserts.
        AppDriver.idle();
        return handled;
    }

    static void toggle(Activity activity) {
        // These five codes, in this order, toggle the walk.
        for (int code : new int[]{177, 182, 179, 102, 105}) {
            press(activity, code);
        }
    }

    @Test
    public void theCodeTogglesTheWalkAndOffKeysPassThrough() {
        // With the walk off, F2 is not consumed and starts nothing.
        assertFalse(press(main, KeyEvent.KEYCODE_F2));
        assertNull(shadowOf(main).getNextStartedActivity());
        toggle(main);
        // The flag is static, so the city screen opened next sees the walk switched on as well.
        assertTrue(MonkeyKeyHandler.enabled);
        // A city opened by a tap, not by the walk, has no steps: its scroll and next keys pass.
        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        assertFalse(press(seoul, 167));
        assertFalse(press(seoul, KeyEvent.KEYCODE_F2));
        // The same code from the home screen turns the walk off.
        toggle(main);
        assertFalse(MonkeyKeyHandler.enabled);
    }

    @Test
    public void functionKeysStepIntoTheScreensAndBackOut() {
        toggle(main);
        // 167 shows the next step, the first city; F2 opens it, one screen deeper.
        assertTrue(press(main, 167));
        // F2 opens at the first depth below the home screen.
        assertTrue(press(main, KeyEvent.KEYCODE_F2));
        SelectActivity seoul = AppDriver.open(main, SelectActivity.class);
        assertEquals("서울", seoul.getTitle().toString());

        // On the city the steps are the around-me card, then the categories: 167 twice reaches
        // 관광안내, and F3 opens it.
        press(seoul, 167);
        press(seoul, 167);
        // One screen deeper, F3 opens the step that 167 reached.
        assertTrue(press(seoul, KeyEvent.KEYCODE_F3));
        ZoomActivity guide = AppDriver.open(seoul, ZoomActivity.class);
        assertEquals("seoul_guide.png", MyApplication.instance.getContentText().toString());

        // The previous F-key of each depth goes back up: F3 from the guide, F2 from the city.
        assertTrue(press(guide, KeyEvent.KEYCODE_F3));
        // F3 on the guide finishes it, and F2 on the city finishes that.
        assertTrue(guide.isFinishing());
        assertTrue(press(seoul, KeyEvent.KEYCODE_F2));
        assertTrue(seoul.isFinishing());
    }

    @Test
    public void key166ClosesTheSearchingDialog() {
        toggle(main);
        AppDriver.tapCard(main, R.id.aroundme_view, 1);
        SearchCategoryActivity around = AppDriver.open(main, SearchCategoryActivity.class);
        // SearchingAdDialog.showing is a static flag, set as soon as the around-me screen opens.
        assertTrue(SearchingAdDialog.showing);
        // While the dialog shows, its window gets the keys.
        SearchingAdDialog.current.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 166));
        AppDriver.idle();
        assertFalse(SearchingAdDialog.showing);
        // Closing removes the "Searching" fragment, not just its window.
        assertTrue(around.getSupportFragmentManager().findFragmentByTag("Searching") == null);

        // A search opened again at once counts down on its own to the confirm button.
        around.finish();
        // The first search is finished and the looper idled before reopening, so the new search
        // shows its own dialog.
        AppDriver.idle();
        AppDriver.tapCard(main, R.id.aroundme_view, 1);
        SearchCategoryActivity again = AppDriver.open(main, SearchCategoryActivity.class);
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        // Even after a dialog was closed by key, the next one still counts down to its confirm
        // button.
        assertTrue(AppDriver.screenText(again).contains("완료\n확인"));
    }
}
