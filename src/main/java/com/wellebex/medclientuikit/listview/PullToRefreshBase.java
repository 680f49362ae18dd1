/*
 * Vertical container with a hidden header TextView above a refreshable child, which subclasses
 * supply through createRefreshableView and judge with isReadyForPull. Touch handling has two
 * stages. onInterceptTouchEvent takes a downward drag away from the child once it passes the touch
 * slop while the child is at its top. onTouchEvent then sizes the header to half the finger
 * distance and switches between the pull and release labels at the refresh height. Releasing past
 * that height enters the refreshing state, pins the header and calls the listener; all touches are
 * ignored until onRefreshComplete resets. After construction, setState is the only place that
 * changes mState or the header's text, height and visibility.
 */
package com.wellebex.medclientuikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;

/**
 * 下拉刷新容器：上面是显示下拉状态的头部，下面是可刷新的视图。
 * 可刷新视图已在顶部时向下拖过一定距离再松开，即进入刷新状态并回调OnRefreshListener.onRefresh()，
 * 刷新结束后由调用者调用onRefreshComplete()复位。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Transitions: reset to pull while dragging, pull and release swap back and forth across the
	 * refresh height, release ends in refreshing, and refreshing returns to reset through
	 * onRefreshComplete.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	// 手指移动距离与头部拉开距离之比
	private static final float FRICTION = 2.0f;
	// 松开即刷新的拉开距离(dp)，也是刷新时头部的高度
	private static final int REFRESH_HEIGHT_DIP = 60;

	private T mRefreshableView;
	private TextView mHeaderView;
	private OnRefreshListener mOnRefreshListener;

	private int mState = STATE_RESET;
	private int mTouchSlop;
	private int mRefreshHeight;
	private float mInitialY;
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounded to the nearest pixel; at density 3.0 this is 180 px, so with FRICTION 2 the
		// finger must travel 360 px below the down point.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DIP * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderView.setVisibility(View.GONE);
		// Starts at zero height and GONE; the pull is shown by setState changing this height
		// directly.
		addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		// Called from the superclass constructor, before the subclass's own field initializers
		// run, so implementations must not depend on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 gives the child all the space left below the header.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * 创建可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图是否已在顶部(此时向下拖动即下拉刷新)
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public final void onRefreshComplete() {
		// Clearing the flag keeps a gesture still in progress from carrying on as a drag after the
		// reset.
		mIsBeingDragged = false;
		setState(STATE_RESET, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing the child gets every touch and the header stays at the refresh height.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsBeingDragged = false;
			// This down position is also what onTouchEvent measures the pull from.
			mInitialY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop counts, and only while the child is at its top;
			// upward moves never start a drag.
			if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once this returns true the framework cancels the child's touch and sends the rest of the
		// gesture to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 可刷新视图没有接手的按下(如列表为空)，在顶部时由这里接手
			if (isReadyForPull()) {
				mInitialY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// Half the finger distance, never negative: 250 px below the down point gives a
				// 125 px header.
				int distance = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
				// Dragging back above the refresh height returns to the pull label, so the user
				// can still back out.
				setState(distance >= mRefreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH, distance);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == STATE_RELEASE_TO_REFRESH) {
					// The header is pinned before onRefresh is called, so the listener may call
					// onRefreshComplete right away and the reset still wins.
					setState(STATE_REFRESHING, mRefreshHeight);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					setState(STATE_RESET, 0);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * A reset hides the header completely; every other state shows it at exactly headerHeight.
	 */
	private void setState(int state, int headerHeight) {
		mState = state;
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			mHeaderView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mHeaderView.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mHeaderView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			mHeaderView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
		// These are the LinearLayout params given in init; reassigning them makes the new height
		// take effect in the next layout.
		ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
		params.height = headerHeight;
		mHeaderView.setLayoutParams(params);
		mHeaderView.setVisibility(state == STATE_RESET ? View.GONE : View.VISIBLE);
	}
}
