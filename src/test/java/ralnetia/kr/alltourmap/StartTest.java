/*
 * Follows the launch path under Robolectric, from the root screen to the home screen to the
 * loading screen, and prints the resulting home screen text. It checks that the root screen
 * finishes and that the loading screen closes after two seconds. It then checks that the home
 * screen shows its title, cards, menu and the announcement dialog.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start; README's start command runs this test and shows what it prints. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @Test
    public void rootOpensTheHomeScreenWithTheAnnouncementUnderTheLoadingScreen() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        MainActivity main = AppDriver.open(root, MainActivity.class);
        // Back from the home screen leaves the app, with no empty screen under it.
        assertTrue(root.isFinishing());
        LoadingActivity loading = AppDriver.open(main, LoadingActivity.class);
        assertTrue(AppDriver.screenText(loading).contains("올투어맵\n불러오는 중..."));
        // Two seconds of main-looper time is enough for the loading screen to close itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(loading.isFinishing());

        String screen = AppDriver.screenText(main);
        System.out.println("== The screen after the start ==\n" + screen);
        CollapsingToolbarLayout title = main.findViewById(R.id.toolbar_layout);
        assertEquals("올투어맵", title.getTitle().toString());
        // The checked string fixes the on-screen order of the home cards and menu, one item per
        // line.
        assertTrue(screen, screen.contains("내 주변 정보 바로가기\n내 주변 관광정보 편의시설\n서울특별시\n부산광역시\n제주특별자치도\n앱 버전 : 1.0.0\n오픈 라이선스 정보"));

        View announcement = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertTrue(screen, screen.contains("공지사항\n**********|**********\n전국의 관광지"));
        // The announcement's confirm layout holds four children, and the screen text must end with
        // its two buttons.
        assertEquals(4, ((LinearLayout) announcement.findViewById(R.id.dialog_confirm_layout)).getChildCount());
        assertTrue(screen.endsWith("다시 보지 않기\n닫기"));
    }
}
