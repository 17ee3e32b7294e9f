/*
 * Checks under Robolectric that the app's custom views take their sizes from resources and lay out
 * by them. Both tests start from a home screen launched by AppDriver. The second test reaches the
 * around-me category screen, then measures and lays out its FlowLayout directly, after setting
 * padding and a taller last button.
 */
package ralnetia.kr.alltourmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralnetia.kr.alltourmap.FlowLayout.FlowLayout;
import ralnetia.kr.alltourmap.RadiusImageView.RadiusImageView;
import ralnetia.kr.alltourmap.network.IpLookupTask;

/** The app's own views read their attributes by the ids StyleableIds pins, and lay out by them. */
@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
        main = AppDriver.launch();
    }

    @Test
    public void cityCardImagesTakeTheirCornerRadius() {
        View card = main.findViewById(R.id.item_view).findViewById(R.id.image);
        assertTrue(card instanceof RadiusImageView);
        // The radius must equal card_corner exactly (delta 0), as read from the view's
        // cornerRadius field.
        assertEquals(main.getResources().getDimension(R.dimen.card_corner), (Float) AppDriver.read(card, "cornerRadius"), 0);
    }

    @Test
    public void theOptionButtonsFlowIntoRowsWithTheirSpacing() {
        AppDriver.waitUntil("the IP position", () -> IpLookupTask.instance.isSuccess());
        AppDriver.tapCard(main, R.id.aroundme_view, 1);
        SearchCategoryActivity around = AppDriver.open(main, SearchCategoryActivity.class);
        FlowLayout categories = (FlowLayout) around.findViewById(R.id.category1).getParent();
        int spacing = main.getResources().getDimensionPixelSize(R.dimen.flow_spacing);
        assertEquals(spacing, (int) (Integer) AppDriver.read(categories, "horizontalSpacing"));
        assertEquals(spacing, (int) (Integer) AppDriver.read(categories, "verticalSpacing"));

        // With padding, and with the last button taller than those of the rows above it.
        categories.setPadding(7, 11, 13, 17);
        View last = categories.getChildAt(categories.getChildCount() - 1);
        ((TextView) last).setMinHeight(300);
        // The width is exact at 600 and the height unspecified, so the measured height is the
        // layout's own total of rows, spacing and padding.
        categories.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(600, categories.getMeasuredWidth());
        categories.layout(0, 0, 600, categories.getMeasuredHeight());
        View first = categories.getChildAt(0);
        View second = categories.getChildAt(1);
        // Buttons on one row sit spacing plus one pixel apart. For example, a first button ending
        // at 107 with a spacing of 10 puts the second button's left edge at 118.
        assertEquals(first.getRight() + spacing + 1, second.getLeft());
        int rows = 0;
        // A row begins wherever a child's left edge equals the left padding of 7, so a count above
        // one proves that the buttons wrapped. Every right edge must stay within 600 - 13 = 587.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View child = categories.getChildAt(i);
            assertTrue(child.getRight() <= 600 - 13);
            rows += child.getLeft() == 7 ? 1 : 0;
        }
        assertTrue(rows > 1);
        // The total closes with spacing plus one and the bottom padding of 17 below the last
        // button, so that button's 300-pixel minimum shows in the height.
        assertEquals(last.getBottom() + spacing + 1 + 17, categories.getMeasuredHeight());

        // An exact height of 500 replaces the computed one.
        categories.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(500, categories.getMeasuredHeight());
    }
}
