package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @Test
    public void rootOpensTheHomeScreenWithTheAnnouncementAndTheLoadingScreen() {
        MainActivity main = AppDriver.launch();
        CollapsingToolbarLayout title = main.findViewById(R.id.toolbar_layout);
        assertEquals("올투어맵", title.getTitle().toString());
        String screen = AppDriver.screenText(main);
        System.out.println(screen);
        assertTrue(screen, screen.contains("내 주변 정보 바로가기\n내 주변 관광정보 편의시설\n서울특별시\n부산광역시\n제주특별자치도\n앱 버전 : 1.0.0\n오픈 라이선스 정보"));
        assertTrue(screen, screen.contains("공지사항"));
    }
}
