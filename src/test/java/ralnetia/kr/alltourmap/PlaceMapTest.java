/*
 * Exercises the hashtag map screen reached from Seoul's #관광지·명소 card. It covers the markers, the
 * place cards in a ViewPager, the camera that follows them, recreation and the location button.
 * State is read from the activity's mapState through AppDriver.read by field path, and a marker's
 * click listener is called directly rather than by a touch. The two location tests either set a
 * device fix or leave none, in which case the overlay takes the IP position.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;


import androidx.viewpager.widget.ViewPager;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ralnetia.kr.alltourmap.network.IpLookupTask;

/** Places of a hashtag on the map (AreaCategoryActivity), reached from a city. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest {
    AreaCategoryActivity map;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        MainActivity main = AppDriver.launch();
        SelectActivity seoul = AppDriver.openCity(main, "서울특별시");
        AppDriver.tapCard(seoul, R.id.select_view, AppDriver.cardWith(seoul, R.id.select_view, "#관광지·명소"));
        HashtagActivity sights = AppDriver.open(seoul, HashtagActivity.class);
        AppDriver.tapCard(sights, R.id.select_view, 0);
        map = AppDriver.open(sights, AreaCategoryActivity.class);
    }

    /**
     * Returns the target of the current camera, which shows which place the map has moved to.
     */
    LatLng camera() {
        return ((NaverMap) AppDriver.read(map, "mapState.naverMap")).getCameraPosition().target;
    }

    @Test
    public void eachPlaceGetsAMarkerAndACardAndPagesAndMarkersMoveTheCamera() {
        List<?> places = (List<?>) AppDriver.read(map, "mapState.items");
        assertEquals(4, places.size());
        for (Object place : places) {
            // Every place's marker must be attached to this screen's own NaverMap.
            assertSame(AppDriver.read(map, "mapState.naverMap"), ((Marker) AppDriver.read(place, "marker")).getMap());
        }
        assertTrue(AppDriver.screenText(map).contains("1: 경복궁\n궁궐 \n서울특별시 종로구 사직로 161\n02-3700-3900"));
        // On opening, the camera sits on the first place, 경복궁.
        assertEquals(37.579617, camera().latitude, 1e-6);

        // Swiping left from the first place wraps to the last one, and back.
        ViewPager pager = map.findViewById(R.id.viewPager);
        // Going to page 0 leaves the pager on page 1, while the fourth place's card is in the
        // screen text.
        pager.setCurrentItem(0);
        AppDriver.idle();
        assertTrue(AppDriver.screenText(map).contains("4: N서울타워"));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        AppDriver.idle();

        // Swiping to the next page selects 창덕궁.
        pager.setCurrentItem(2);
        AppDriver.idle();
        // Page 2 holds the second place, 창덕궁, and the camera takes its longitude.
        assertTrue(AppDriver.screenText(map).contains("2: 창덕궁"));
        assertEquals(126.991042, camera().longitude, 1e-6);

        // Tapping the fourth marker shows its card and moves there.
        Marker tower = (Marker) AppDriver.read(places.get(3), "marker");
        ((Overlay.OnClickListener) AppDriver.read(tower, "onClickListener")).onClick(tower);
        AppDriver.idle();
        assertTrue(AppDriver.screenText(map).contains("4: N서울타워\n전망대 "));
        assertEquals(37.551169, camera().latitude, 1e-6);
    }

    @Test
    public void recreatedTheMapLoadsItsPlacesAgainAndClosedBeforeItsMapItLeavesCleanly() {
        // The screen is recreated, as on a rotation. Its new map must get all four places again,
        // with markers bound to the new NaverMap.
        AreaCategoryActivity again = Robolectric.buildActivity(AreaCategoryActivity.class, map.getIntent()).setup().recreate().get();
        AppDriver.idle();
        List<?> places = (List<?>) AppDriver.read(again, "mapState.items");
        assertEquals(4, places.size());
        assertSame(AppDriver.read(again, "mapState.naverMap"), ((Marker) AppDriver.read(places.get(0), "marker")).getMap());

        // The screen is created and destroyed without ever starting, so the test passes only if
        // teardown copes with a map that was never set up.
        Robolectric.buildActivity(AreaCategoryActivity.class, map.getIntent()).create().destroy();
    }

    @Test
    public void theLocationButtonShowsTheDevicePosition() {
        AppDriver.placeDevice(37.5700, 126.9830);
        map.findViewById(R.id.fab1).performClick();
        Overlay overlay = ((NaverMap) AppDriver.read(map, "mapState.naverMap")).getLocationOverlay();
        // Visibility is polled rather than checked at once.
        AppDriver.waitUntil("the position", () -> (Boolean) AppDriver.read(overlay, "visible"));
        // The overlay must sit on the placed fix to within 1e-9.
        assertEquals(37.5700, ((LatLng) AppDriver.read(overlay, "position")).latitude, 1e-9);
    }

    @Test
    public void withoutAFixTheLocatorTakesTheIpPositionAfterItsRetries() {
        AppDriver.waitUntil("the IP position", () -> IpLookupTask.instance.isSuccess());
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        map.findViewById(R.id.fab1).performClick();
        Overlay overlay = ((NaverMap) AppDriver.read(map, "mapState.naverMap")).getLocationOverlay();
        // No device fix is set, so after five seconds the overlay is still hidden. One more second
        // brings it up at the IP position, 37.5666, so the fallback comes between five and six
        // seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse((Boolean) AppDriver.read(overlay, "visible"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue((Boolean) AppDriver.read(overlay, "visible"));
        assertEquals(37.5666, ((LatLng) AppDriver.read(overlay, "position")).latitude, 1e-9);
    }
}
