/*
 * Supplies pages to a ViewPager from a list of AutoRollItems, repeating the list three times when
 * looping so scrolling can continue past either end. Each new page is a LinearLayout wrapping one
 * ImageView that Glide fills from the item's resource id or source string, with a short fade-in
 * and a click handler that reports the item. Pager positions are reduced modulo the list size to
 * find the item. destroyItem keeps the views for the first and last entries in a key-based cache,
 * which instantiateItem draws on when rebuilding the first and last pages of the middle copy.
 */
package ralnetia.kr.alltourmap.AutoRolling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ralnetia.kr.alltourmap.R;
import ralnetia.kr.alltourmap.util.StringUtils;

public class ImagePagerAdapter extends PagerAdapter {
	
	public interface OnItemClickListener {
		public void onItemClick(AutoRollItem clickedItem, int clickedPosition);
		
	}
	
	private Map<String, View> viewCache = new HashMap<String, View>();
	private ArrayList<AutoRollItem> items = null;
	private Context context = null;
	private int itemsPerPage = 1;
	private OnItemClickListener clickListener = null;
	private boolean loop = true;
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Maps the pager position to a list index; with 5 items (15 pages), position 12 becomes 2.
		if(getCount() > 1 && loop) {
			position = position % (getCount() / getLoopFactor());
		}
		
		//cache the view
		//we cache only the first view and the cycled view
		int cycledPosition = 0;
		if(getCount() > 1 && loop) {
			cycledPosition = (getCount() / getLoopFactor()) - 1;
		}
		// Only list index 0 and the last index are kept, one view per key, with a newer view
		// replacing the older one.
		if(position == 0 || position == cycledPosition) {
			AutoRollItem item = (AutoRollItem)getItem(position);
			String key = item.getKey();
			View storeView = (View)object;
			storeView.setTag(key);
			viewCache.remove(key);
			viewCache.put(key, storeView);
		}
		
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		if (items == null || items.size() == 0) {
			return 0;
		}
		// One page yields a single unlooped page; otherwise the page count is multiplied by the
		// loop factor, so 5 items give 15 pages.
		try {
			int realCount = items.size() / itemsPerPage;
			if (items.size() % itemsPerPage != 0)
				realCount++;
			if(realCount == 1) {
				return realCount;
			}
			
			return realCount * getLoopFactor();
		}catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
	 */
	public int getItemPosition(Object object){
	    return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int actualPosition = position;
		int cycledPosition = 0;
		if(getCount() > 1 && loop) {
			actualPosition = position % (getCount() / getLoopFactor());
			cycledPosition = (getCount() / getLoopFactor()) - 1;
		}
		
		//Check if cycledPosition or cycledPosition + 1, we must try to get cache before creating new object
		AutoRollItem item = (AutoRollItem)getItem(actualPosition);
		String key = item.getKey();
		
		// With n list items, positions n and 2n-1 are the first and last pages of the middle copy,
		// the only ones the cache can hand back.
		if(position == cycledPosition + 1 || position == cycledPosition + cycledPosition + 1) {
			if(viewCache != null) {
				if(viewCache.get(key) != null) {
					// Removing the entry means a cached view is reused once, until destroyItem
					// stores it again.
					View cacheView = viewCache.remove(key);
					container.addView(cacheView);
					if(key != null) {
						if((cacheView.getTag() != null) && !StringUtils.equalsContent(item.getKey(), cacheView.getTag())) {
							//refresh the image
							ImageView imageView = cacheView.findViewById(R.id.image_view);
							BaseRequestOptions imageRequest = null;
							switch(item.getType()) {
							case AutoRollItem.TYPE_LOCAL: 
								imageRequest = Glide.with(context).load(item.getResourceId());
								break;
							case AutoRollItem.TYPE_REMOTE: 
								imageRequest = Glide.with(context).load(item.getSource().subSequence(0, item.getSource().length()).toString());
								break;
							}
							if(imageRequest == null) {
								return cacheView;
							}
							((RequestBuilder)imageRequest.override(250, 250)).into(imageView);
						}
					}
					return cacheView;
				}
			}
		}
		
		//set parent of layout to linear layout
		LinearLayout layout = new LinearLayout(context);
		ImageView imageView = new ImageView(context);
		imageView.setId(R.id.image_view);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		fadeIn(imageView);
		
		BaseRequestOptions imageRequest = null;
		switch(item.getType()) {
		case AutoRollItem.TYPE_LOCAL: 
			imageRequest = Glide.with(context).load(item.getResourceId());
			break;
		case AutoRollItem.TYPE_REMOTE: 
			imageRequest = Glide.with(context).load(item.getSource().subSequence(0, item.getSource().length()).toString());
			break;
		}
		
		// Glide sizes the image to 250 by 250 pixels; a type other than the two constants leaves
		// the image empty.
		if(imageRequest != null) {
			((RequestBuilder)imageRequest.override(250, 250)).into(imageView);
		}
		container.addView(layout);
		
		// The listener receives the list index, not the pager position.
		final int clickPosition = actualPosition;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null) {
					clickListener.onItemClick(item, clickPosition);
				}
			}
		});
		
		return layout;
	}
	
	/**
	 * Three copies of the list when looping, one otherwise; getCount, instantiateItem and
	 * destroyItem divide by the same factor.
	 */
	private int getLoopFactor() {
		return loop ? 3 : 1;
	}

	/**
	 * Fades the image from transparent to opaque over 200 ms and clears the animation when it
	 * ends.
	 */
	private void fadeIn(final ImageView imageView) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(200);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.clearAnimation();
			}
		});
		
		imageView.startAnimation(alphaAnimation);
	}
	
	public ImagePagerAdapter(Context context, ArrayList<AutoRollItem> items, OnItemClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object getItem(int position) {
		return items.get(position);
	}
}
