/*
 * Checks TourQuery's rules under Robolectric after AppDriver.prepare. It covers the around filter
 * by distance and count, course step extraction, and resource fetches that report through a
 * listener. Rows come back as StringBuffer arrays: the first column is the name, the second the
 * resource link and the fifth the latitude.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ralnetia.kr.alltourmap.query.TourQuery;

/** The rules TourQuery applies to the local databases and to the VisitKorea data. */
@RunWith(RobolectricTestRunner.class)
public class TourQueryTest {
    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    /**
     * Keeps only each row's first column, the place name, in row order.
     */
    static ArrayList<String> names(ArrayList<StringBuffer[]> rows) {
        ArrayList<String> names = new ArrayList<>();
        for (StringBuffer[] row : rows) {
            names.add(row[0].toString());
        }
        return names;
    }

    @Test
    public void theAroundFilterKeepsPlacesWithinTheRadiusInMetres() {
        // From Seoul City Hall: 경복궁 1.45 km, 창덕궁 1.80 km, 북촌한옥마을 1.83 km, N서울타워 1.92 km.
        assertEquals("[경복궁]", names(TourQuery.ExtractAroundResource(10, 37.5666102, 126.9783881, 1500, 45)).toString());
        // The fourth argument is the radius in metres. 1500 keeps only 경복궁 at 1.45 km, and 1810
        // adds 창덕궁 at 1.80 km but not 북촌한옥마을 at 1.83 km.
        assertEquals("[경복궁, 창덕궁]", names(TourQuery.ExtractAroundResource(10, 37.5666102, 126.9783881, 1810, 45)).toString());
        assertEquals(4, TourQuery.ExtractAroundResource(10, 37.5666102, 126.9783881, 2000, 45).size());
        // The last argument caps the count: 2 leaves two of the four places within 2000 m.
        assertEquals(2, TourQuery.ExtractAroundResource(10, 37.5666102, 126.9783881, 2000, 2).size());
        assertEquals(0, TourQuery.ExtractAroundResource(10, 37.5666102, 126.9783881, 1000, 45).size());
        StringBuffer[] palace = TourQuery.ExtractAroundResource(10, 37.5666102, 126.9783881, 1500, 45).get(0);
        assertEquals("http://data.visitkorea.or.kr/resource/900101", palace[1].toString());
        assertEquals("37.579617", palace[4].toString());
    }

    @Test
    public void courseStepsAreCutAtTheirBracketOrMarker() {
        assertEquals("[1. 함덕해수욕장 , 2. 만장굴 , 3. 성산일출봉 ]", TourQuery.get_course_steps(new StringBuffer("제주 동쪽 바다와 동굴")).toString());
        // For this course, the content ids under its own id and the cut steps both number three.
        assertEquals("[3, 3]", "[" + TourQuery.ExtractSubContentIds(TourQuery.Extract1ContentId(new StringBuffer("부산 원도심 한나절"))).size()
                + ", " + TourQuery.get_course_steps(new StringBuffer("부산 원도심 한나절")).size() + "]");
        // An unknown course gives an empty list, not null.
        assertTrue(TourQuery.get_course_steps(new StringBuffer("없는 코스")).isEmpty());
    }

    TourQuery.QueryResult fetch(String resource) {
        // A one-element array is used because the lambda can only assign into an effectively final
        // holder. The wait then polls it until the listener has run.
        TourQuery.QueryResult[] result = new TourQuery.QueryResult[1];
        TourQuery query = new TourQuery();
        query.setListener(r -> result[0] = r);
        // The page 2 passed here comes back as result.page.
        query.Process_Resource(new StringBuffer(resource), 2);
        AppDriver.waitUntil("the reply", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void aResourceGivesItsLabelPositionImagesAndADescriptionWithKoreanLabels() {
        TourQuery.QueryResult palace = fetch("http://data.visitkorea.or.kr/resource/900102");
        assertEquals(1, palace.mode);
        assertEquals(2, palace.page);
        StringBuffer description = TourQuery.get_description_in_coords(palace);
        assertEquals("창덕궁", palace.label.toString());
        assertEquals(37.579404, palace.coords[0], 0);
        assertEquals(126.991042, palace.coords[1], 0);
        assertEquals(2, palace.items.size());
        assertEquals("2", palace.items.get(1).getKey());
        assertTrue(description.toString(), description.toString().contains("주소: 서울특별시 종로구 율곡로 99\n\n"));
        assertTrue(description.toString().contains("내용:\n자연 지형을 살려"));
        // Only Korean labels are used, and values that are links are left out.
        assertFalse(description.toString().contains("address"));
        assertFalse(description.toString().contains("홈페이지"));
    }

    @Test
    public void anUnknownResourceStillReachesTheListenerEmpty() {
        // A resource with no data still calls the listener; otherwise fetch would keep waiting.
        TourQuery.QueryResult missing = fetch("999999");
        assertTrue(missing.valueMap.isEmpty());
        assertEquals(0, missing.coords.length);
        assertEquals("", TourQuery.get_description_in_coords(missing).toString());
    }
}
