/*
 * Exercises the bookmarks in MyApplication.bookmarks, a static list of StringBuffer tokens such as
 * "hashtags6|협재해수욕장=제주", in the form hashtag|title=area. Tests add bookmarks from list rows and
 * map cards, relaunch the app to see them read back, and open BookmarkActivity through the options
 * menu to check that its map and guide cards open the kept places. Because the list is static,
 * some tests seed it directly before opening any screen, and setUp calls AppDriver.prepare before
 * the launch so that each test starts from its own state.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 가볼 곳: bookmarks toggled on the screens and the bookmark screen that lists them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        main = AppDriver.launch();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
     * position must be a row already on screen.
     */
    static void tapBookmark(VisitkoreaSearchActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.search_view);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bookmark).performClick();
    }

    /**
     * Feeds the action_settings2t item to onOptionsItemSelected as if the user had picked it, so
     * this works from any screen whose menu handles that item.
     */
    BookmarkActivity openBookmarks(android.app.Activity from) {
        from.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings2t));
        return AppDriver.open(from, BookmarkActivity.class);
    }

    @Test
    public void bookmarksToggledInListsAndCardsAreKeptAndListedOnTheBookmarkScreen() {
        SelectActivity jeju = AppDriver.openCity(main, "제주특별자치도");
        AppDriver.tapCard(jeju, R.id.select_view, AppDriver.cardWith(jeju, R.id.select_view, "여행코스"));
        VisitkoreaSearchActivity courses = AppDriver.open(jeju, VisitkoreaSearchActivity.class);
        // Bookmarks the first course of 제주.
        tapBookmark(courses, 0);
        AppDriver.tapCard(jeju, R.id.select_view, AppDriver.cardWith(jeju, R.id.select_view, "#바다"));
        HashtagActivity sea = AppDriver.open(jeju, HashtagActivity.class);
        AppDriver.tapCard(sea, R.id.select_view, 1);
        VisitkoreaSearchActivity beaches = AppDriver.open(sea, VisitkoreaSearchActivity.class);
        tapBookmark(beaches, 0);
        // The second tap on row 1 removes 함덕해수욕장 again; it ends up in the list only because the
        // map card below adds it, which is why it comes last.
        tapBookmark(beaches, 1);
        tapBookmark(beaches, 1);
        AppDriver.tapCard(sea, R.id.select_view, 0);
        AreaCategoryActivity map = AppDriver.open(sea, AreaCategoryActivity.class);
        ((androidx.viewpager.widget.ViewPager) map.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Idling after setCurrentItem lets the pager build its page views before findViewWithTag
        // looks for them.
        AppDriver.idle();
        // The icon tagged with the off drawable belongs to a place not yet kept, so tapping it
        // appends that place's token.
        map.findViewById(R.id.viewPager).findViewWithTag(R.drawable.item0_off).performClick();
        // Tokens stay in the order they were added: the course first, then the two beaches.
        assertEquals("[hashtags0|제주 동쪽 바다와 동굴=제주, hashtags6|협재해수욕장=제주, hashtags6|함덕해수욕장=제주]", MyApplication.bookmarks.toString());

        // A new start reads them back.
        main = AppDriver.launch();
        assertEquals(3, MyApplication.bookmarks.size());
        BookmarkActivity bookmarks = openBookmarks(main);
        assertEquals("가볼 곳", bookmarks.getTitle().toString());
        // The map count excludes the course, which has no map view, while the guide count includes
        // it: 2 against 3.
        assertTrue(AppDriver.screenText(bookmarks).contains("지도보기 [2]\n안내보기 [3]"));

        // Card 1 is 안내보기, the list of all kept entries; card 0 is 지도보기, the map of places only.
        AppDriver.tapCard(bookmarks, R.id.select_view, 1);
        VisitkoreaSearchActivity list = AppDriver.open(bookmarks, VisitkoreaSearchActivity.class);
        assertEquals("가볼 곳", list.getTitle().toString());
        assertTrue(AppDriver.screenText(list).startsWith("제주 동쪽 바다와 동굴\n코스:1일\n"));
        assertTrue(AppDriver.screenText(list).contains("협재해수욕장\n비양도가"));
        assertTrue(AppDriver.screenText(list).contains("함덕해수욕장\n서우봉"));

        AppDriver.tapCard(bookmarks, R.id.select_view, 0);
        AreaCategoryActivity places = AppDriver.open(bookmarks, AreaCategoryActivity.class);
        // Two map items: the course is left out of the map.
        assertEquals(2, ((List<?>) AppDriver.read(places, "mapState.items")).size());
        assertTrue(AppDriver.screenText(places).contains("1: 협재해수욕장\n해수욕장 "));
        // The card's title opens the place with its own hashtag and area, the course kept first
        // in the bookmarks notwithstanding.
        places.findViewById(R.id.title).performClick();
        VisitkoreaContentsActivity details = AppDriver.open(places, VisitkoreaContentsActivity.class);
        // The details cards are filled after a fetch, so the test waits for the single card before
        // reading the title.
        AppDriver.waitUntil("the place", () -> details.cards != null && details.cards.size() == 1);
        assertEquals("협재해수욕장 [#바다,제주]", details.getTitle().toString());
        // The menu reads 삭제 because the opened place is already among the bookmarks.
        assertEquals("가볼 곳 삭제", ((MenuItem) AppDriver.read(details, "favoriteMenuItem")).getTitle().toString());
    }

    @Test
    public void aKeptPlaceThatTheDataNoLongerHoldsLeavesTheMapTheOtherPlacesWithTheirOwnBookmarks() {
        // The first bookmark names a place that the asset data no longer holds.
        MyApplication.bookmarks = new ArrayList<>(Arrays.asList(new StringBuffer("hashtags6|사라진해수욕장=제주"), new StringBuffer("hashtags6|협재해수욕장=제주")));
        // The seeded list puts the missing place first, so a lookup by position would land on the
        // wrong entry.
        BookmarkActivity bookmarks = openBookmarks(main);
        AppDriver.tapCard(bookmarks, R.id.select_view, 0);
        AreaCategoryActivity places = AppDriver.open(bookmarks, AreaCategoryActivity.class);
        // The missing place is skipped and the kept beach is numbered 1.
        assertTrue(AppDriver.screenText(places), AppDriver.screenText(places).contains("1: 협재해수욕장\n"));
        // The icon tagged with the on drawable is the kept beach's; tapping it removes that
        // beach's own token and leaves the missing place's token untouched.
        places.findViewById(R.id.viewPager).findViewWithTag(R.drawable.item0_on).performClick();
        assertEquals("[hashtags6|사라진해수욕장=제주]", MyApplication.bookmarks.toString());
    }

    @Test
    public void withOnlyCoursesKeptTheMapShowsItsToast() {
        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        AppDriver.tapCard(seoul, R.id.select_view, AppDriver.cardWith(seoul, R.id.select_view, "여행코스"));
        VisitkoreaSearchActivity courses = AppDriver.open(seoul, VisitkoreaSearchActivity.class);
        tapBookmark(courses, 0);
        BookmarkActivity bookmarks = openBookmarks(courses);
        // A course alone gives 0 map places and 1 guide entry.
        assertTrue(AppDriver.screenText(bookmarks).contains("지도보기 [0]\n안내보기 [1]"));
        AppDriver.tapCard(bookmarks, R.id.select_view, 0);
        // With nothing to map, tapping 지도보기 starts no activity and shows the toast instead.
        assertNull(shadowOf(bookmarks).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("여행코스는 리스트 보기만 지원 됩니다."));
    }

    @Test
    public void aTokenSplitsIntoHashtagTitleAndAreaAndOthersStayWhole() {
        // Going by the asserts, a token with both separators lands in group 0 as two arrays, the
        // hashtag and title split on "|" and then the area, while a token with neither lands in
        // group 1 as a single-element array.
        MyApplication.bookmarks = new ArrayList<>(Arrays.asList(new StringBuffer("hashtags6|협재해수욕장=제주"), new StringBuffer("broken")));
        ArrayList<ArrayList<StringBuffer[]>> groups = MyApplication.instance.buildBookmarkGroups("=", "|", "");
        assertEquals("[hashtags6, 협재해수욕장]", Arrays.toString(groups.get(0).get(0)));
        assertEquals("[제주]", Arrays.toString(groups.get(0).get(1)));
        assertEquals(1, groups.get(1).size());
        assertEquals("[broken]", Arrays.toString(groups.get(1).get(0)));
    }
}
