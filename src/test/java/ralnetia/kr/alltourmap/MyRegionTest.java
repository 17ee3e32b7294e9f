/*
 * Places the device with AppDriver.placeDevice and taps the first around-me card. A fix outside
 * the app's cities opens nothing, and a fix in Busan opens the Busan city screen.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 내 주변 정보 바로가기: the GPS fix's region opens that city. */
@RunWith(RobolectricTestRunner.class)
public class MyRegionTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @Test
    public void theFixIsLookedUpAndTheMatchingCityOpens() {
        MainActivity main = AppDriver.launch();
        // Daejeon is no city of the app: nothing opens.
        AppDriver.placeDevice(36.3504, 127.3845);
        AppDriver.tapCard(main, R.id.aroundme_view, 0);
        // Two seconds pass before the check, so an activity started late would still be caught.
        AppDriver.settle(2000);
        assertNull(shadowOf(main).getNextStartedActivity());

        AppDriver.placeDevice(35.1587, 129.1604);
        AppDriver.tapCard(main, R.id.aroundme_view, 0);
        AppDriver.waitUntil("the city", () -> shadowOf(main).peekNextStartedActivity() != null);
        SelectActivity busan = AppDriver.open(main, SelectActivity.class);
        assertEquals("부산", busan.getTitle().toString());
        // Opening the city also sets the first shared search term to 6.
        assertEquals("6", MyApplication.searchTerms[0].toString());
    }
}
