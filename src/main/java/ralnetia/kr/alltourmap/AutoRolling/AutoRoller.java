/*
 * Advances a looping ViewPager on a timer using delayed messages to its own Handler. start queues
 * a tick (what 2) after interval milliseconds, and each tick queues the next one and moves one
 * page on. A move beyond the middle copy is followed 300 ms later by a what 3 message that jumps
 * back without animation. stop and pause only clear running, so the next message returns early and
 * the chain ends.
 */
package ralnetia.kr.alltourmap.AutoRolling;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.ViewPager;

public class AutoRoller {

	private ImagePagerAdapter adapter = null;
	private ViewPager viewPager = null;
	private IndicatorView indicatorView = null;
	
	private boolean running = false;
	private long interval = 5000;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!running || adapter == null) return;
			if (adapter.getCount() > 3 && msg != null) {
				switch (msg.what) {
					case 2:
						// Requeues the next tick first: start clears the pending tick and jump
						// messages, so one tick is queued at a time and the jump queued below stays.
						start();
						int nextItem = viewPager.getCurrentItem() + 1;
						int normalizedItem = indicatorView.normalizePosition(nextItem);
						// With 4 items (12 pages) at page 7, next is 8 and normalizePosition gives
						// 4, so it animates to 8 and later snaps to 4.
						if (nextItem > normalizedItem) {
							viewPager.setCurrentItem(nextItem);
							Message normalizeMessage = Message.obtain();
							normalizeMessage.what = 3;
							normalizeMessage.arg1 = normalizedItem;
							handler.sendMessageDelayed(normalizeMessage, 300);
						} else {
							viewPager.setCurrentItem(normalizedItem);
						}
						break;
					case 3:
						int normalized = msg.arg1;
						viewPager.setCurrentItem(normalized, false);
						break;
				}
			}
		}
	};
	
	public AutoRoller(ViewPager viewPager, ImagePagerAdapter adapter, IndicatorView indicatorView) {
		this.adapter = adapter;
		this.viewPager = viewPager;
		this.indicatorView = indicatorView;
	}
	
	public void stop() {
		running = false;
	}
	
	public void start() {
		if(handler != null) {
			running = true;
			handler.removeMessages(2);
			handler.removeMessages(3);
			long passed = interval;
			Message message = Message.obtain();
			message.what = 2;
			handler.sendMessageDelayed(message, passed);
		}
	}
	
	public void pause() {
		running = false;
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
