package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * The app's own pager: shows one page of its adapter at a time. A horizontal swipe or
 * setCurrentItem moves to another page, which slides in over the setDuration time.
 */
public class ViewPager extends FrameLayout {
	private Adapter adapter;
	private OnPageChangeListener listener;
	private int current;
	private long duration = 250;
	private float downX;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		removeAllViews();
		if (adapter.getCount() > 0) {
			addView(adapter.getView(0, null, this));
		}
	}

	public void setDuration(int millis) {
		duration = millis;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Moves to page item; a position outside the pages, or the current one, is ignored. */
	public void setCurrentItem(int item) {
		if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
			return;
		}
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		TranslateAnimation slide = new TranslateAnimation(item > current ? width : -width, 0, 0, 0);
		slide.setDuration(duration);
		current = item;
		View page = adapter.getView(item, null, this);
		removeAllViews();
		addView(page);
		page.startAnimation(slide);
		if (listener != null) {
			listener.onPageSelected(item);
		}
	}

	/** A swipe to the left shows the next page, one to the right the previous one. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop()) {
				setCurrentItem(current + (dx < 0 ? 1 : -1));
			}
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}
