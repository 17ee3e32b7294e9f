/*
 * Drives the around-me search screen (SearchCategoryActivity) under Robolectric, reaching it from
 * the home screen's around-me card and checking results by reading the activity's fields through
 * AppDriver by path, such as "state.places" and "state.naverMap". setUp waits for IpLookupTask to
 * succeed so that a search without a GPS fix has a position to centre on. Results arrive from
 * background tasks, so each test waits on the place list before asserting. One test swaps the
 * AsyncTask executor for a paused one, so that it can hold back the second page of banks and start
 * a new search in between.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ralnetia.kr.alltourmap.network.IpLookupTask;

/** 내 주변 관광정보 편의시설: SearchCategoryActivity from the home screen's shortcut. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {
    /**
     * Launched fresh in setUp for each test; openAroundMe taps the around-me card on it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        main = AppDriver.launch();
        // Without this wait the search could start before any position is known, and the first
        // test depends on the IP position for its seven banks.
        AppDriver.waitUntil("the IP position", () -> IpLookupTask.instance.isSuccess());
    }

    /**
     * Taps the home screen's around-me card at index 1 and returns the SearchCategoryActivity that
     * the tap started.
     */
    SearchCategoryActivity openAroundMe() {
        AppDriver.tapCard(main, R.id.aroundme_view, 1);
        return AppDriver.open(main, SearchCategoryActivity.class);
    }

    /**
     * The cast is unchecked, so the elements stay Object and each one is read in turn by field
     * name, such as "marker" or "title".
     */
    static List<?> places(SearchCategoryActivity around) {
        return (List<?>) AppDriver.read(around, "state.places");
    }

    static NaverMap map(SearchCategoryActivity around) {
        return (NaverMap) AppDriver.read(around, "state.naverMap");
    }

    @Test
    public void withoutLocationPermissionTheBanksAroundTheIpPositionComePageByPage() {
        SearchCategoryActivity around = openAroundMe();
        // Checked before any waiting, so the searching text must be on screen as soon as the
        // activity opens.
        assertTrue(AppDriver.screenText(around).contains("검색 중..."));
        // Seven banks lie within 2 km of the IP position (Seoul City Hall): five on page 1, two on page 2.
        AppDriver.waitUntil("both pages", () -> places(around).size() == 7);
        // The index stands at 1 once the second page has been added to the first, seven places in
        // all.
        assertEquals(1, AppDriver.read(around, "state.pageIndex"));
        // Each place's marker must be attached to this activity's own map, not merely created.
        for (Object place : places(around)) {
            assertSame(map(around), ((Marker) AppDriver.read(place, "marker")).getMap());
        }
        Overlay circle = (Overlay) AppDriver.read(around, "state.circleOverlay");
        assertSame(map(around), circle.getMap());
        // The radius is in metres: 2000 matches the "2km" that the screen header shows below.
        assertEquals(2000.0, (Double) AppDriver.read(circle, "radius"), 0);
        assertEquals(37.5666, ((LatLng) AppDriver.read(circle, "center")).latitude, 1e-9);
        String screen = AppDriver.screenText(around);
        assertTrue(screen, screen.contains("내 주변 검색 ✔ [검색 영역 2km, 은행]"));
        assertTrue(screen, screen.contains("1: KB국민은행 서울광장지점\nKB국민은행 \n서울 중구 세종대로 110\n1588-9999"));

        // The countdown ends with the confirm button; closing the dialog shows the manual once.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertTrue(AppDriver.screenText(around).contains("완료\n확인"));
        // SearchingAdDialog.current is a static handle, so the confirm button is found on
        // whichever searching dialog was shown last.
        SearchingAdDialog.current.getDialog().findViewById(R.id.dialog_confirm_btn1).performClick();
        AppDriver.idle();
        // The manual, 기능 소개, appears only after the searching dialog has been closed.
        assertTrue(AppDriver.screenText(around).contains("기능 소개"));
    }

    @Test
    public void aNewSearchStopsTheOneStillFetchingItsPages() {
        // A PausedExecutorService holds every task until runAll is called, so the test decides
        // when each page request runs.
        PausedExecutorService background = new PausedExecutorService();
        // This must come before the activity opens, or the first search's tasks would not queue on
        // the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SearchCategoryActivity around = openAroundMe();
        // runAll() >= 0 always holds; it sits in the condition only so that each poll runs the
        // queued tasks, and five places is the full first page.
        AppDriver.waitUntil("the first page of banks", () -> background.runAll() >= 0 && places(around).size() == 5);

        // The second page is still to come when the user searches for pharmacies.
        around.findViewById(R.id.option_button1).performClick();
        around.findViewById(R.id.category5).performClick();
        around.findViewById(R.id.option_button2).performClick();
        // Polling keeps running every queued task, including any second-page bank request still
        // pending from the first search.
        AppDriver.waitUntil("the pharmacy", () -> background.runAll() >= 0
                && places(around).stream().anyMatch(place -> "시청약국".equals(AppDriver.read(place, "title").toString())));
        // Exactly one place shows that the new search cleared the list and that the second page of
        // banks never added to it.
        assertEquals(1, places(around).size());
        assertTrue(AppDriver.screenText(around).contains("1: 시청약국"));
    }

    @Test
    public void aTourHashtagSearchFindsTheLocalPlacesNearTheGpsPosition() {
        // With a device position set, the search centres on the fix at 37.5790, 126.9820 rather
        // than on the IP position.
        AppDriver.placeDevice(37.5790, 126.9820);
        SearchCategoryActivity around = openAroundMe();
        // Waits for a map region as well as places, so the hashtag search below starts only once
        // the region is set.
        AppDriver.waitUntil("the banks near the GPS fix", () -> places(around).size() > 0 && MyApplication.instance.getMapRegion() != 0);
        assertEquals(37.5790, ((LatLng) AppDriver.read(around, "state.initialPosition")).latitude, 1e-9);

        around.findViewById(R.id.option_button1).performClick();
        assertEquals(View.VISIBLE, around.findViewById(R.id.option_fragmentlayout).getVisibility());
        around.findViewById(R.id.tourinfo7).performClick();
        around.findViewById(R.id.area3).performClick();
        // tourinfo7 picks a tour hashtag and area3 a search area; option_button2 runs the search
        // and, as asserted below, closes the panel.
        around.findViewById(R.id.option_button2).performClick();
        // Within 500 m of the fix: 경복궁 and 북촌한옥마을 of the 관광지·명소 table (창덕궁 is 800 m off).
        AppDriver.waitUntil("the sights", () -> places(around).size() == 2 && AppDriver.screenText(around).contains("1: 경복궁"));
        assertTrue(AppDriver.screenText(around).contains("2: 북촌한옥마을"));
        assertEquals(View.GONE, around.findViewById(R.id.option_fragmentlayout).getVisibility());

        // findViewById returns the first title view, which is the first card, 경복궁.
        around.findViewById(R.id.title).performClick();
        VisitkoreaContentsActivity details = AppDriver.open(around, VisitkoreaContentsActivity.class);
        assertTrue(details.getTitle().toString().startsWith("경복궁 [관광지,명소,"));
        // Opening a place's details leaves the place's resource URI in the app's hashtag label.
        assertEquals("http://data.visitkorea.or.kr/resource/900101", MyApplication.instance.getHashtagLabel().toString());
    }

    @Test
    public void searchAgainAroundTheCameraAndBackWithThePanelOpenAsks() {
        SearchCategoryActivity around = openAroundMe();
        // Waiting for all seven banks keeps the first search from racing the one started below.
        AppDriver.waitUntil("the first search", () -> places(around).size() == 7);

        // The user pans to Haeundae and searches there.
        map(around).moveCamera(CameraUpdate.scrollTo(new LatLng(35.1587, 129.1604)));
        // option_textview3 searches around the camera's target, not the initial position, and the
        // single result shows that the seven banks were replaced.
        around.findViewById(R.id.option_textview3).performClick();
        AppDriver.waitUntil("the bank at Haeundae", () -> AppDriver.screenText(around).contains("1: BNK부산은행 해운대지점"));
        assertEquals(1, places(around).size());

        around.findViewById(R.id.option_button1).performClick();
        around.findViewById(R.id.category5).performClick();
        // Back is pressed while the panel is open with an unapplied category change, and the
        // screen asks before leaving.
        around.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("검색", ((Button) ask.getButton(DialogInterface.BUTTON_POSITIVE)).getText().toString());
        // Declining closes the panel and puts the choice back to category1, the bank category the
        // last search used.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(View.GONE, around.findViewById(R.id.option_fragmentlayout).getVisibility());
        assertTrue(((RadioButton) around.findViewById(R.id.category1)).isChecked());
        assertTrue(!((RadioButton) around.findViewById(R.id.category5)).isChecked());
    }
}
