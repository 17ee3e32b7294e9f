/*
 * Covers the city screen, SelectActivity, and what its cards open: the tour map image, the guide,
 * the course list and the hashtag screens. Most tests move between screens with AppDriver.open,
 * which takes the activity the last tap started. The last test instead builds HashtagActivity with
 * its own ActivityController, so that it can pause, stop, restart and resume it as Android does
 * while another screen covers it. It then checks that the hashtag's cards open the hashtag's own
 * places again, not those left behind by the around-me search or by the bookmarks.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ralnetia.kr.alltourmap.dialog.ConfirmDialog;
import ralnetia.kr.alltourmap.network.IpLookupTask;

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
        // The title shows the city's short name, 서울, not the full name tapped on the home screen.
        assertEquals("서울", seoul.getTitle().toString());
        assertTrue(AppDriver.screenText(seoul).contains("관광지도\n관광안내\n여행코스\n#관광지·명소\n#산·숲·동굴\n#음식"));
        // Seoul has no 바다 places, so that hashtag's card is left out.
        assertTrue(!AppDriver.screenText(seoul).contains("#바다"));

        // A fresh launch gives a new home screen for the second city.
        main = AppDriver.launch();
        SelectActivity busan = AppDriver.openCity(main, "부산광역시");
        assertTrue(AppDriver.screenText(busan).contains("여행코스\n#관광지·명소\n#바다\n#음식"));
    }

    @Test
    public void theTourMapOpensTheCityImageAndAMissingGuideShowsTheToast() {
        SelectActivity jeju = AppDriver.openCity(main, "제주특별자치도");
        // Card 0 is the tour map; ZoomActivity loads the image asset named in the app's content
        // text.
        AppDriver.tapCard(jeju, R.id.select_view, 0);
        ZoomActivity zoom = AppDriver.open(jeju, ZoomActivity.class);
        assertEquals("jeju_map.png", MyApplication.instance.getContentText().toString());
        SubsamplingScaleImageView image = zoom.findViewById(R.id.imagezoom);
        // The map image is decoded off the main thread, so the test waits until its source size
        // reads 320 by 240.
        AppDriver.waitUntil("the map image", () -> image.getSWidth() == 320 && image.getSHeight() == 240);
        assertTrue(!zoom.isFinishing());

        AppDriver.tapCard(jeju, R.id.select_view, 1);
        // Card 1 is the guide; 제주 has no guide image, so nothing starts and the toast shows
        // instead.
        assertEquals(null, shadowOf(jeju).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("현재 해당 이미지(내용)가 없습니다."));
    }

    @Test
    public void travelCoursesListTheCoursesOfTheArea() {
        SelectActivity busan = AppDriver.openCity(main, "부산광역시");
        AppDriver.tapCard(busan, R.id.select_view, AppDriver.cardWith(busan, R.id.select_view, "여행코스"));
        VisitkoreaSearchActivity courses = AppDriver.open(busan, VisitkoreaSearchActivity.class);
        // A list title reads "name [city] (count)", and 부산 holds one course.
        assertEquals("여행코스 [부산] (1)", courses.getTitle().toString());
        assertTrue(AppDriver.screenText(courses).startsWith("부산 원도심 한나절\n코스:약 5시간\n산비탈 마을에서"));
    }

    @Test
    public void aHashtagCountsItsPlacesAndListsThem() {
        SelectActivity jeju = AppDriver.openCity(main, "제주특별자치도");
        AppDriver.tapCard(jeju, R.id.select_view, AppDriver.cardWith(jeju, R.id.select_view, "#바다"));
        HashtagActivity sea = AppDriver.open(jeju, HashtagActivity.class);
        assertEquals("#바다 [제주]", sea.getTitle().toString());
        // Both counts are 2, since each beach has a map position and a guide entry.
        assertTrue(AppDriver.screenText(sea).contains("지도보기 [2]\n안내보기 [2]"));

        AppDriver.tapCard(sea, R.id.select_view, 1);
        VisitkoreaSearchActivity list = AppDriver.open(sea, VisitkoreaSearchActivity.class);
        assertEquals("#바다 [제주] (2)", list.getTitle().toString());
        assertTrue(AppDriver.screenText(list).startsWith("협재해수욕장\n비양도가 마주 보이는 에메랄드빛 바다.\n함덕해수욕장\n서우봉 아래 얕고 맑은 바다."));
    }

    /** The city's #바다 screen, with its controller, so that its lifecycle goes as Android drives it. */
    ActivityController<HashtagActivity> openSea(String city) {
        SelectActivity select = AppDriver.openCity(main, city);
        AppDriver.tapCard(select, R.id.select_view, AppDriver.cardWith(select, R.id.select_view, "#바다"));
        // Builds the hashtag screen from the intent the city card started; setup runs it through
        // create, start and resume, and the test keeps the controller to drive the rest of its
        // lifecycle.
        ActivityController<HashtagActivity> sea = Robolectric.buildActivity(HashtagActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        // Idling lets work posted during setup finish before the caller taps anything.
        AppDriver.idle();
        return sea;
    }

    /** 지도보기 and 안내보기 open the hashtag's own two places. */
    static void assertOpensItsOwnPlaces(HashtagActivity sea, String listTitle) {
        AppDriver.tapCard(sea, R.id.select_view, 0);
        AreaCategoryActivity map = AppDriver.open(sea, AreaCategoryActivity.class);
        assertEquals(2, ((List<?>) AppDriver.read(map, "mapState.items")).size());
        AppDriver.tapCard(sea, R.id.select_view, 1);
        VisitkoreaSearchActivity list = AppDriver.open(sea, VisitkoreaSearchActivity.class);
        assertEquals(listTitle, list.getTitle().toString());
    }

    @Test
    public void backFromAroundMeOrTheBookmarksTheHashtagOpensItsOwnPlacesAgain() {
        // The around-me search opened from the hashtag screen needs a position, here the IP one.
        AppDriver.waitUntil("the IP position", () -> IpLookupTask.instance.isSuccess());
        ActivityController<HashtagActivity> sea = openSea("제주특별자치도");
        // On the hashtag screen the around-me card is its own view, select_aroundme_view, at index
        // 0.
        AppDriver.tapCard(sea.get(), R.id.select_aroundme_view, 0);
        // The hashtag screen is paused and stopped by hand, as Android would when the around-me
        // screen covers it.
        sea.pause().stop();
        SearchCategoryActivity around = AppDriver.open(sea.get(), SearchCategoryActivity.class);
        AppDriver.waitUntil("the banks", () -> ((List<?>) AppDriver.read(around, "state.places")).size() == 7);
        // The searching dialog and then the manual dialog are closed in turn, as AroundMeTest
        // shows the manual following the first, so the back press reaches the activity itself.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        SearchingAdDialog.current.getDialog().findViewById(R.id.dialog_confirm_btn1).performClick();
        AppDriver.idle();
        ((ConfirmDialog) AppDriver.read(around, "manualDialog")).getDialog().findViewById(R.id.dialog_confirm_btn2).performClick();
        AppDriver.idle();
        around.onBackPressed();
        // Restarting and resuming the hashtag screen is what lets it put its own places back
        // before its cards are tapped.
        sea.restart().resume();
        assertOpensItsOwnPlaces(sea.get(), "#바다 [제주] (2)");

        main = AppDriver.launch();
        sea = openSea("부산광역시");
        // The same menu item as on the other screens opens the bookmarks from the hashtag screen.
        sea.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings2t));
        sea.pause().stop();
        BookmarkActivity bookmarks = AppDriver.open(sea.get(), BookmarkActivity.class);
        // Card 1 on the bookmarks screen is the kept list, titled 가볼 곳.
        AppDriver.tapCard(bookmarks, R.id.select_view, 1);
        VisitkoreaSearchActivity kept = AppDriver.open(bookmarks, VisitkoreaSearchActivity.class);
        assertEquals("가볼 곳", kept.getTitle().toString());
        kept.onBackPressed();
        bookmarks.onBackPressed();
        sea.restart().resume();
        assertOpensItsOwnPlaces(sea.get(), "#바다 [부산] (2)");

        // The hashtag's list, too, lists its own places again when it comes back from the bookmarks.
        AppDriver.tapCard(sea.get(), R.id.select_view, 1);
        // The hashtag's list gets its own controller too, so it can be stopped and restarted
        // around the bookmarks.
        ActivityController<VisitkoreaSearchActivity> list = Robolectric.buildActivity(VisitkoreaSearchActivity.class, shadowOf(sea.get()).getNextStartedActivity()).setup();
        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings2t));
        list.pause().stop();
        bookmarks = AppDriver.open(list.get(), BookmarkActivity.class);
        AppDriver.tapCard(bookmarks, R.id.select_view, 1);
        AppDriver.open(bookmarks, VisitkoreaSearchActivity.class).onBackPressed();
        bookmarks.onBackPressed();
        list.restart().resume();
        // After the restart the list's title is again the hashtag's, not the bookmarks' 가볼 곳.
        assertEquals("#바다 [부산] (2)", list.get().getTitle().toString());
    }
}
