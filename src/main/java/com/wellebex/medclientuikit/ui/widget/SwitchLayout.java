/*
 * Horizontal pager that lays every visible child side by side at the view's full size and shows
 * one page at a time by scrolling. A touch drag moves the scroll position directly, kept between
 * the first and last page. On release, a fling faster than SNAP_VELOCITY turns one page; otherwise
 * the page nearest the centre is chosen, and a Scroller animates there through computeScroll.
 * mCurScreen, the current page index, changes only in snapToScreen, which also reports changes to
 * the OnViewChangeListener. Each mouse-wheel or trackpad scroll event turns one page.
 */
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页视图：每个子视图占一页，左右滑动切换页面，松手后滚动到最近的一页。
 */
public class SwitchLayout extends ViewGroup {
	// 快速滑动时直接翻页的速度（像素/秒）
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mDownMotionX;
	private boolean mIsBeingDragged = false;
	private OnViewChangeListener mOnViewChangeListener;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 每个子视图都按整页大小测量
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// The n-th visible child starts at n × width.
				child.layout(childLeft, 0, childLeft + width, height);
				childLeft += width;
			}
		}
		// After a size change with no animation running, jump to the current page at the new
		// width: page 2 at 720 px is scrollX 1440.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs, and postInvalidate asks for the
		// next frame, which calls back here.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDownMotionX = ev.getX();
			// A down during a running page animation is taken at once, so the user can catch the
			// page mid-scroll.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值后由本视图接管，子视图不再收到这次触摸
			if (Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				// Resets the last X here so the first drag step in onTouchEvent starts from this
				// point without a jump.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Created lazily and released on up or cancel, so each gesture gets its own tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Stops the running page animation so the finger takes over.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mDownMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出第一页和最后一页
			int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
			int newScrollX = Math.max(0, Math.min(maxScrollX, getScrollX() + deltaX));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second; positive means the finger moved right.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A fast swipe right goes back a page and a fast swipe left goes forward, each only
			// when such a page exists; anything else snaps to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		// Always consumes the event so the rest of the gesture keeps coming here.
		return true;
	}

	/**
	 * 滚轮（或触控板）滚动一下翻一页
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
				&& event.getAction() == MotionEvent.ACTION_SCROLL) {
			float value = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
			// The vertical wheel is used when there is no horizontal value; its sign is flipped so
			// that scrolling down goes to the next page.
			if (value == 0) {
				value = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
			}
			if (value > 0) {
				// snapToScreen clamps the index, so scrolling past the last page only snaps back
				// to it.
				snapToScreen(mCurScreen + 1);
				return true;
			} else if (value < 0) {
				snapToScreen(mCurScreen - 1);
				return true;
			}
		}
		return super.onGenericMotionEvent(event);
	}

	private void snapToDestination() {
		int width = getWidth();
		// A zero width before layout would make the division below throw.
		if (width <= 0) {
			return;
		}
		// Rounds to the nearest page: scrollX 1100 at width 720 gives (1100 + 360) / 720 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in milliseconds equals the distance in pixels, so 720 px takes 720 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			invalidate();
		}
		// The listener hears only real page changes, and hears them at once, before the animation
		// ends.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.onViewChange(mCurScreen);
			}
		}
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	/**
	 * 页面切换回调，index 为新页面的序号（从 0 开始）
	 */
	public interface OnViewChangeListener {
		void onViewChange(int index);
	}
}
