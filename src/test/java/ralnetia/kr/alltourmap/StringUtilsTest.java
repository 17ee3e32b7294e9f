/*
 * Plain JUnit checks of StringUtils: splitting, replacement, HTML unescaping, lenient integer
 * parsing and content comparison across String and StringBuffer.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import ralnetia.kr.alltourmap.util.StringUtils;

/** The text rules that bookmarks, SQL values and course texts rest on. */
public class StringUtilsTest {
    @Test
    public void splitKeepsEmptyPiecesAndOneMoreThanTheDividers() {
        assertEquals("[hashtags6|협재해수욕장, 제주]", Arrays.toString(StringUtils.split("hashtags6|협재해수욕장=제주", "=")));
        // Three dividers give four pieces with the empty ones kept: a,,b, splits into a, empty, b,
        // empty.
        assertEquals("[a, , b, ]", Arrays.toString(StringUtils.split(new StringBuffer("a,,b,"), ",")));
        assertEquals("[whole]", Arrays.toString(StringUtils.split("whole", "=")));
    }

    @Test
    public void replaceAllDoublesQuotesOnceAndUnescapeDecodesInOrder() {
        // Inserted text is not searched again, so each quote is doubled once.
        assertEquals("a''b''", StringUtils.replaceAll("a'b'", "'", "''").toString());
        // &amp;lt; becomes &lt; and not <, so &amp; is decoded after the other entities.
        assertEquals("1. 경복궁 <본궁>\n&lt;", StringUtils.unescapeHtml(new StringBuffer("1. 경복궁&nbsp;&lt;본궁&gt;<br>&amp;lt;")).toString());
        assertEquals("x-y", StringUtils.replaceFirst("x_y_z", "_", "-").substring(0, 3));
    }

    @Test
    public void parseIntReadsNonDigitsAsZeroAndContentIsComparedAcrossTypes() {
        // Each non-digit counts as 0, so 1a2 reads as 1, 0, 2, giving 102. Null gives 0.
        assertEquals(102, (int) StringUtils.parseInt(new StringBuffer("1a2")));
        assertEquals(0, (int) StringUtils.parseInt(null));
        assertTrue(StringUtils.equalsContent(new StringBuffer("서울"), "서울"));
        assertFalse(StringUtils.equalsContent("서울", "서울특별시"));
        // Two nulls compare as not equal.
        assertFalse(StringUtils.equalsContent(null, null));
        assertTrue(StringUtils.contains(new StringBuffer("부산광역시"), "부산"));
    }
}
