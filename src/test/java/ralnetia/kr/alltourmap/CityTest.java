package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs of a city, from the home screen's city card. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        main = AppDriver.launch();
    }

    @Test
    public void aCityListsItsMapGuideCoursesAndTheHashtagsThatHavePlacesThere() {
        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        assertEquals("서울", seoul.getTitle().toString());
        assertTrue(AppDriver.screenText(seoul).contains("관광지도\n관광안내\n여행코스\n#관광지·명소\n#산·숲·동굴\n#음식"));
        assertTrue(!AppDriver.screenText(seoul).contains("#바다"));

        main = AppDriver.launch();
        SelectActivity busan = AppDriver.openCity(main, "부산광역시");
        assertTrue(AppDriver.screenText(busan).contains("여행코스\n#관광지·명소\n#바다\n#음식"));
    }

    @Test
    public void theTourMapOpensTheCityImageAndAMissingGuideShowsTheToast() {
        SelectActivity jeju = AppDriver.openCity(main, "제주특별자치도");
        AppDriver.tapCard(jeju, R.id.select_view, 0);
        ZoomActivity zoom = AppDriver.open(jeju, ZoomActivity.class);
        assertEquals("jeju_map.png", MyApplication.instance.getContentText().toString());
        SubsamplingScaleImageView image = zoom.findViewById(R.id.imagezoom);
        AppDriver.waitUntil("the map image", () -> image.getSWidth() == 320 && image.getSHeight() == 240);
        assertTrue(!zoom.isFinishing());

        AppDriver.tapCard(jeju, R.id.select_view, 1);
        assertEquals(null, shadowOf(jeju).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("현재 해당 이미지(내용)가 없습니다."));
    }

    @Test
    public void travelCoursesListTheCoursesOfTheArea() {
        SelectActivity busan = AppDriver.openCity(main, "부산광역시");
        AppDriver.tapCard(busan, R.id.select_view, AppDriver.cardWith(busan, R.id.select_view, "여행코스"));
        VisitkoreaSearchActivity courses = AppDriver.open(busan, VisitkoreaSearchActivity.class);
        assertEquals("여행코스 [부산] (1)", courses.getTitle().toString());
        assertTrue(AppDriver.screenText(courses).startsWith("부산 원도심 한나절\n코스:약 5시간\n산비탈 마을에서"));
    }

    @Test
    public void aHashtagCountsItsPlacesAndListsThem() {
        SelectActivity jeju = AppDriver.openCity(main, "제주특별자치도");
        AppDriver.tapCard(jeju, R.id.select_view, AppDriver.cardWith(jeju, R.id.select_view, "#바다"));
        HashtagActivity sea = AppDriver.open(jeju, HashtagActivity.class);
        assertEquals("#바다 [제주]", sea.getTitle().toString());
        assertTrue(AppDriver.screenText(sea).contains("지도보기 [2]\n안내보기 [2]"));

        AppDriver.tapCard(sea, R.id.select_view, 1);
        VisitkoreaSearchActivity list = AppDriver.open(sea, VisitkoreaSearchActivity.class);
        assertEquals("#바다 [제주] (2)", list.getTitle().toString());
        assertTrue(AppDriver.screenText(list).startsWith("협재해수욕장\n비양도가 마주 보이는 에메랄드빛 바다.\n함덕해수욕장\n서우봉 아래 얕고 맑은 바다."));
    }
}
