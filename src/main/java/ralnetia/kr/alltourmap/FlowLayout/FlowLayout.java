/*
 * Arranges visible children left to right and starts a new line when the next child would pass the
 * right padding. onMeasure measures each child, counts wraps and stores a single line height for
 * all lines. onLayout steps down by that stored value, so it relies on a measure pass having run
 * first. Horizontal spacing plus each child's horizontal margin separates neighbours on a line,
 * and the reported width is always the full width from the spec.
 */
package ralnetia.kr.alltourmap.FlowLayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ralnetia.kr.alltourmap.StyleableIds;

public class FlowLayout extends ViewGroup {
	
	private int lineHeight;
	private int horizontalSpacing;
	private int verticalSpacing;

	private static class FlowLayoutParams extends ViewGroup.LayoutParams {
	    
		public final int horizontalMargin;
	    public final int verticalMargin;

	    public FlowLayoutParams(int horizontalMargin, int verticalMargin) {
	      super(0, 0);
	      this.horizontalMargin = horizontalMargin;
	      this.verticalMargin = verticalMargin;
	    }
	}
	
	public FlowLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		Resources.Theme theme = context.getTheme();
		// Index 3 of that attribute set gives the horizontal spacing and index 2 the vertical,
		// each 0 when unset; the array is recycled even if reading fails.
		TypedArray array = theme.obtainStyledAttributes(attributeSet, StyleableIds.tooltipAttrs, 0, 0);
		try {
			horizontalSpacing = (int) array.getDimension(3, 0);
			verticalSpacing = (int) array.getDimension(2, 0);
		} finally {
			array.recycle();
		}
	}
	
    /**
     * Params of other types fail this check, so the parent replaces them through
     * generateLayoutParams, giving one-pixel margins.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
      return p instanceof FlowLayoutParams;
    }
    
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FlowLayoutParams(1, 1);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new FlowLayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = getChildCount();
	    int width = right - left;
	    int childLeft = getPaddingLeft();
	    int childTop = getPaddingTop();
	    
	    for (int i = 0; i < childCount; i++) {
	    	View child = getChildAt(i);
	    	if (child.getVisibility() == View.GONE) {
	    		continue;
	    	}
	    	int childWidth = child.getMeasuredWidth();
	        int childHeight = child.getMeasuredHeight();
	        FlowLayoutParams flowLayoutParams = (FlowLayoutParams) child.getLayoutParams();
	        // Wraps when the child would pass the right padding; the step down is the line height
	        // stored by the last measure.
	        if (childLeft + childWidth > width - getPaddingRight()) {
	          childLeft = getPaddingLeft();
	          childTop += lineHeight;
	        }
	        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
	        childLeft += childWidth + horizontalSpacing + flowLayoutParams.horizontalMargin;
	    }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		
		int childCount = getChildCount();
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		
		int childWidthMode = MeasureSpec.AT_MOST;
		int lineHeight = 0;
		int wrappedLines = 0;
		
		int childHeightMeasureSpec;
		// Under an AT_MOST parent, children may be at most the inner height; otherwise they are
		// unconstrained.
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST);
		} else {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		
		for(int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == View.GONE) {
				  continue;
		    }
			
			FlowLayoutParams flowLayoutParams = (FlowLayoutParams) childView.getLayoutParams();
			childView.measure(
		    	MeasureSpec.makeMeasureSpec(sizeWidth, childWidthMode),
		    	childHeightMeasureSpec);
			int childWidth = childView.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, childView.getMeasuredHeight() + verticalSpacing + flowLayoutParams.verticalMargin);
			
			// paddingLeft serves as the running x cursor: with inner width 300, no padding,
			// spacing 10 and margin 1, children 120 wide sit at 0 and 131, and the third, which
			// would end at 382, wraps to 0.
			if(paddingLeft + childWidth > getPaddingLeft() + sizeWidth) {
				paddingLeft = getPaddingLeft();
				wrappedLines++;
			}
			
			paddingLeft += childWidth + horizontalSpacing + flowLayoutParams.horizontalMargin;
		}
		
		this.lineHeight = lineHeight;
		// Every line takes the final line height, as in onLayout; the bottom padding follows the last.
		paddingTop += wrappedLines * lineHeight + getPaddingBottom();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		// With one wrap, a line height of 40 and no padding, UNSPECIFIED gives 80 and AT_MOST 60
		// gives 60.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = paddingTop + lineHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = paddingTop + lineHeight;
			if (height > MeasureSpec.getSize(heightMeasureSpec)) {
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
		} else {
			// EXACTLY uses the given height.
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

}
