/*
 * Draws one dot per list entry with the current entry highlighted, and keeps a pager whose adapter
 * repeats the list three times inside its middle copy. setViewPager, which needs the adapter
 * already attached, installs a listener, takes a third of the page count as the cycle size and
 * moves to the middle copy's first page. The listener forwards events to an optional outer
 * listener, records the selected page for drawing and, once scrolling stops, jumps to the same
 * entry in the middle copy. AutoRoller also uses normalizePosition to plan its jumps.
 */
package ralnetia.kr.alltourmap.AutoRolling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import ralnetia.kr.alltourmap.R;

public class IndicatorView extends View {

	private int cycleSize = 0;
	private ViewPager viewPager = null;
	private int itemMargin = 0;
	private OnPageChangeListener pageChangeListener = null;
	private int currentPosition = 0;
	private Paint paint = null;
	private int selectedColor = Color.BLACK;
	private int unselectedColor = Color.GRAY;
	
	private int itemWidth = -1;
	private int radius = -1;
	
	/**
	 * Shifts a position by one copy into [cycleSize, 2*cycleSize): with cycleSize 4, 2 becomes 6,
	 * 9 becomes 5 and 5 stays.
	 */
	public int normalizePosition(int position) {
		int newPosition = position;
		if(position < cycleSize) {
			newPosition = position + cycleSize;
		} else if(position >= cycleSize * 2) {
			newPosition = position - cycleSize;
		}
		return newPosition;
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	private class PageListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if(pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		// On state 0 jump back into the middle cycle without animation
		@Override
		public void onPageScrollStateChanged(int state) {
			if(state == 0) {
				viewPager.setCurrentItem(normalizePosition(currentPosition), false);
			}
			if(pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
		
		@Override
		public void onPageSelected(int newPosition) {
			if(pageChangeListener != null) {
				pageChangeListener.onPageSelected(newPosition);
			}
			currentPosition = newPosition;
			invalidate();
		}
	}
	
	public IndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
		// Unselected dots use a colour resource, and the radius is half the item width dimension.
		unselectedColor = context.getResources().getColor(R.color.black_40);
		itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.indicator_item_margin);
		itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.indicator_item_width);
		radius = itemWidth / 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if(isInEditMode()) {
			return;
		}
		if(cycleSize == 0) {
			return;
		}
		float previousX = radius;
		// Dots sit at a pitch of itemWidth plus itemMargin and wrap to a lower row once a centre
		// passes the width; page 6 with cycleSize 4 lights dot 2.
		int currentPositionInsideCycle = currentPosition % cycleSize;
		int rows = 0;
		for (int i = 0; i < cycleSize; i++) {
			paint.setColor(i == currentPositionInsideCycle ? selectedColor : unselectedColor);
			canvas.drawCircle(previousX, radius + rows, radius, paint);
			
			previousX += itemWidth + itemMargin;
			if(width < previousX) {
				rows += itemWidth + itemMargin;
				previousX = radius;
			}
		}
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(new PageListener());
		// With 12 pages cycleSize is 4 and the pager starts at page 4.
		cycleSize = (viewPager.getAdapter().getCount() / 3);
		viewPager.setCurrentItem(cycleSize);
	}
}
