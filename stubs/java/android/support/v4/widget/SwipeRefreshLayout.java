/*
 * Stand-in for the Android support library's SwipeRefreshLayout (no registry serves it): a layout
 * whose pull-down, while its child is scrolled to the top, calls its OnRefreshListener. It draws
 * no spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Calls the listener when a pull from the child's top ends 64 dp or more lower (128 px at density
 * 2); unlike the library it ignores touch slop.
 */
public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH_DP = 64;

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() > downY && !childCanScrollUp();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
				&& event.getY() - downY >= PULL_TO_REFRESH_DP * getResources().getDisplayMetrics().density) {
			refreshing = true;
			if (listener != null) {
				listener.onRefresh();
			}
		}
		return true;
	}

	private boolean childCanScrollUp() {
		View child = getChildAt(0);
		return child != null && child.canScrollVertically(-1);
	}
}
