package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import androidx.viewpager.widget.ViewPager;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Places of a hashtag on the map (AreaCategoryActivity), reached from a city. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest {
    AreaCategoryActivity map;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        MainActivity main = AppDriver.launch();
        AppDriver.tapCard(main, R.id.item_view, AppDriver.cardWith(main, R.id.item_view, "서울특별시"));
        SelectActivity seoul = AppDriver.open(main, SelectActivity.class);
        AppDriver.tapCard(seoul, R.id.select_view, AppDriver.cardWith(seoul, R.id.select_view, "#관광지·명소"));
        HashtagActivity sights = AppDriver.open(seoul, HashtagActivity.class);
        AppDriver.tapCard(sights, R.id.select_view, 0);
        map = AppDriver.open(sights, AreaCategoryActivity.class);
    }

    LatLng camera() {
        return ((NaverMap) AppDriver.read(map, "mapState.naverMap")).getCameraPosition().target;
    }

    @Test
    public void eachPlaceGetsAMarkerAndACardAndPagesAndMarkersMoveTheCamera() {
        List<?> places = (List<?>) AppDriver.read(map, "mapState.items");
        assertEquals(4, places.size());
        for (Object place : places) {
            assertSame(AppDriver.read(map, "mapState.naverMap"), ((Marker) AppDriver.read(place, "marker")).getMap());
        }
        assertTrue(AppDriver.screenText(map).contains("1: 경복궁\n궁궐 \n서울특별시 종로구 사직로 161\n02-3700-3900"));
        assertEquals(37.579617, camera().latitude, 1e-6);

        // Swiping to the next page selects 창덕궁.
        ((ViewPager) map.findViewById(R.id.viewPager)).setCurrentItem(2);
        AppDriver.idle();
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
    public void theLocationButtonShowsTheDevicePosition() {
        AppDriver.placeDevice(37.5700, 126.9830);

        map.findViewById(R.id.fab1).performClick();
        Overlay overlay = ((NaverMap) AppDriver.read(map, "mapState.naverMap")).getLocationOverlay();
        AppDriver.waitUntil("the position", () -> (Boolean) AppDriver.read(overlay, "visible"));
        assertEquals(37.5700, ((LatLng) AppDriver.read(overlay, "position")).latitude, 1e-9);
    }
}
