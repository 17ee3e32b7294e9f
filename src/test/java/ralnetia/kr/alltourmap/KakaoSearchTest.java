/*
 * Calls KakaoSearch directly, with no activity, and captures what its listener receives: a map
 * from keys such as "meta", "0" and "1" to lists of key and value StringBuffer pairs, together
 * with a mode number. Each test starts a request and waits until the listener has filled results,
 * then reads values with value(). Between two requests in one test, results is set back to null so
 * that the wait sees the next reply and not the previous one.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import ralnetia.kr.alltourmap.http.HttpGetClient;
import ralnetia.kr.alltourmap.search.KakaoSearch;

/** How KakaoSearch reads the Kakao Local API's replies (from the replacement server). */
@RunWith(RobolectricTestRunner.class)
public class KakaoSearchTest {
    /**
     * The last reply the listener received; null until it runs.
     */
    HashMap<String, ArrayList<StringBuffer[]>> results;
    /**
     * -1 until the listener is called.
     */
    int mode = -1;
    KakaoSearch search = new KakaoSearch();

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        search.setListener((r, m) -> {
            results = r;
            mode = m;
        });
    }

    /**
     * Returns the value of the first pair whose key matches, or null when none does.
     */
    static String value(ArrayList<StringBuffer[]> entries, String key) {
        for (StringBuffer[] entry : entries) {
            if (entry[0].toString().equals(key)) {
                return entry[1].toString();
            }
        }
        return null;
    }

    @Test
    public void aCategoryPageGivesOneEntryPerPlaceAndTheMetaWithIsEnd() {
        search.searchCategory(126.9783881, 37.5666102, "BK9", 2000, 1);
        AppDriver.waitUntil("page 1", () -> results != null);
        assertEquals(0, mode);
        // Six entries are five places plus meta; page 2 has two places plus meta, so 3.
        assertEquals(6, results.size());
        assertEquals("false", value(results.get("meta"), "is_end"));
        assertEquals("7", value(results.get("meta"), "total_count"));
        assertEquals("KB국민은행 서울광장지점", value(results.get("0"), "place_name"));
        // Coordinates stay text exactly as the reply gave them.
        assertEquals("126.97880", value(results.get("0"), "x"));

        results = null;
        search.searchCategory(126.9783881, 37.5666102, "BK9", 2000, 2);
        AppDriver.waitUntil("page 2", () -> results != null);
        assertEquals("true", value(results.get("meta"), "is_end"));
        assertEquals(3, results.size());
        assertEquals("NH농협은행 본점", value(results.get("1"), "place_name"));
    }

    @Test
    public void aPositionGivesItsRegionAndNoneOutsideTheKnownOnes() {
        search.requestAreaCode("126.5312", "33.4996");
        AppDriver.waitUntil("the region", () -> results != null);
        // Mode 2 marks an area-code reply, where category searches give mode 0.
        assertEquals(2, mode);
        assertEquals("제주특별자치도", value(results.get("0"), "region_1depth_name"));

        results = null;
        search.requestAreaCode("127.3845", "36.3504");
        AppDriver.waitUntil("no region", () -> results != null);
        // A position outside the known regions gives no entry "0".
        assertEquals(null, results.get("0"));
    }

    @Test
    public void aFailedRequestStillReachesTheListenerEmpty() {
        // The server refuses a search without a category code.
        search.searchCategory(126.9783881, 37.5666102, "", 2000, 1);
        AppDriver.waitUntil("the refusal", () -> results != null);
        // A refused request still calls the listener, with an empty map and the category mode, so
        // a caller waiting on it does not hang.
        assertTrue(results.isEmpty());
        assertEquals(0, mode);
        // A server that can't be reached gives no body at all.
        assertNull(new HttpGetClient().sendGetRequest(new StringBuffer("http://127.0.0.1:9/"), null));
    }
}
