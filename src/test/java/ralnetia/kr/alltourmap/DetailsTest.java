/*
 * Opens place and course details, VisitkoreaContentsActivity, from the Seoul city screen and
 * checks what arrives once the fetch completes: text fields with Korean labels, rolling images,
 * markers or a route on the Naver map, and the bookmark menu item. The details load
 * asynchronously, so each test waits until the activity's cards list has the expected size.
 * Private parts, such as the image roller and the route overlay, are read by field path through
 * AppDriver.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Place and course details, fetched from the VisitKorea data service (the replacement server). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * Opened in setUp, so each test starts from the Seoul city screen.
     */
    SelectActivity seoul;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        MainActivity main = AppDriver.launch();
        seoul = AppDriver.openCity(main, "서울특별시");
    }

    @Test
    public void aPlaceShowsItsDataWithKoreanLabelsImagesAndMarkerAndIsBookmarkedFromTheMenu() {
        AppDriver.tapCard(seoul, R.id.select_view, AppDriver.cardWith(seoul, R.id.select_view, "#관광지·명소"));
        HashtagActivity sights = AppDriver.open(seoul, HashtagActivity.class);
        AppDriver.tapCard(sights, R.id.select_view, 1);
        VisitkoreaSearchActivity list = AppDriver.open(sights, VisitkoreaSearchActivity.class);
        // cardWith finds the list position of the card that shows 경복궁, so the test does not depend
        // on list order.
        AppDriver.tapCard(list, R.id.search_view, AppDriver.cardWith(list, R.id.search_view, "경복궁"));
        VisitkoreaContentsActivity details = AppDriver.open(list, VisitkoreaContentsActivity.class);

        AppDriver.waitUntil("the place", () -> details.cards != null && details.cards.size() == 1);
        assertEquals("경복궁 [#관광지·명소,서울]", details.getTitle().toString());
        String screen = AppDriver.screenText(details);
        assertTrue(screen, screen.contains("주소: 서울특별시 종로구 사직로 161"));
        assertTrue(screen, screen.contains("전화번호: 02-3700-3900"));
        assertTrue(screen, screen.contains("이용시간: 09:00~18:00"));
        assertTrue(screen, screen.contains("내용:\n1395년에 세워진"));
        assertEquals(2, details.cards.get(0).getRollingItems().size());
        assertTrue(details.cards.get(0).getRollingItems().get(0).getSource().toString().endsWith("/images/900101_1.png"));
        // The two images roll every 5.5 s in a pager of three copies, starting in the middle one.
        ViewPager images = details.findViewById(R.id.view_pager);
        // Two images in three copies make 6 pager items; item 2 is the first image in the middle
        // copy.
        assertEquals(6, images.getAdapter().getCount());
        assertEquals(2, images.getCurrentItem());
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        // One interval later the pager shows item 3, the second image of the middle copy.
        assertEquals(3, images.getCurrentItem());
        // Into the third copy, and 300 ms later back to the same image in the middle one.
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        // The next step goes to item 4, the first image in the third copy, and the jump back
        // subtracts one copy's length of 2, landing on item 2.
        assertEquals(2, images.getCurrentItem());
        // A card bound again rolls with one roller, its new one.
        Object roller = AppDriver.read(details.cards.get(0), "rolling");
        ((RecyclerView) details.findViewById(R.id.search_view)).getAdapter().notifyDataSetChanged();
        AppDriver.idle();
        // Binding again creates a new roller and stops the old one, so only one timer drives the
        // pager.
        assertNotSame(roller, AppDriver.read(details.cards.get(0), "rolling"));
        assertFalse((Boolean) AppDriver.read(roller, "running"));

        List<?> points = (List<?>) AppDriver.read(details, "routes.points");
        // A single place gives one point, whose marker must be attached to this activity's map.
        assertEquals(1, points.size());
        assertSame(details.naverMap, ((Marker) AppDriver.read(points.get(0), "marker")).getMap());

        MenuItem favorite = (MenuItem) AppDriver.read(details, "favoriteMenuItem");
        // Selecting the item adds the token "hashtags10|경복궁=서울", in the same form as the bookmark
        // list, and flips the title to 삭제.
        details.onOptionsItemSelected(favorite);
        assertEquals("가볼 곳 삭제", favorite.getTitle().toString());
        assertEquals("가볼 곳 목록에 추가 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.instance.containsBookmark(new StringBuffer("hashtags10|경복궁=서울")));
        // Selecting it again removes the same token and flips the title back.
        details.onOptionsItemSelected(favorite);
        assertEquals("가볼 곳 추가", favorite.getTitle().toString());
        assertFalse(MyApplication.instance.containsBookmark(new StringBuffer("hashtags10|경복궁=서울")));
    }

    @Test
    public void aCourseFetchesEachStepInTurnAndJoinsThemWithARoute() {
        AppDriver.tapCard(seoul, R.id.select_view, AppDriver.cardWith(seoul, R.id.select_view, "여행코스"));
        VisitkoreaSearchActivity courses = AppDriver.open(seoul, VisitkoreaSearchActivity.class);
        AppDriver.tapCard(courses, R.id.search_view, 0);
        VisitkoreaContentsActivity course = AppDriver.open(courses, VisitkoreaContentsActivity.class);

        // Four cards: the course header followed by its three steps.
        AppDriver.waitUntil("the steps", () -> course.cards != null && course.cards.size() == 4);
        assertEquals("서울 궁궐과 한옥 산책 [여행코스,서울]", course.getTitle().toString());
        assertTrue(AppDriver.screenText(course).contains("코스:약 4시간\n\n거리:3.2km"));
        // Step titles read "n. name  [name]", with two spaces before the bracket.
        assertEquals("1. 경복궁  [경복궁]", course.cards.get(1).getTitle().toString());
        assertEquals("2. 북촌한옥마을  [북촌한옥마을]", course.cards.get(2).getTitle().toString());
        assertEquals("3. 창덕궁  [창덕궁]", course.cards.get(3).getTitle().toString());
        assertTrue(course.cards.get(3).getSubContents().toString().contains("주소: 서울특별시 종로구 율곡로 99"));

        // The route and the camera both come from the three step positions: the southern latitude
        // 37.579404 and the northern 37.582604 span 0.0032, so the camera target asserted below is
        // 37.579404 + 1.3 × 0.0032 = 37.583564.
        Overlay route = (Overlay) AppDriver.read(course, "routes.overlay");
        assertSame(course.naverMap, route.getMap());
        // One route coordinate per step.
        assertEquals(3, ((List<?>) AppDriver.read(route, "coords")).size());
        // The camera centres 30% of the steps' span above the northernmost one.
        assertEquals(37.579404 + 1.3 * (37.582604 - 37.579404), course.naverMap.getCameraPosition().target.latitude, 1e-9);
    }
}
