// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a view holder that asks its listener for a refresh when pulled down at the top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes exist here; the library's Mode also has PULL_FROM_END, BOTH and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mPullDistance;
	private OnRefreshListener<T> mOnRefreshListener;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private CharSequence mLastUpdatedLabel;
	private float mDownY = -1;

	private final ILoadingLayout mLoadingLayout = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			updateHeader();
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(android.view.Gravity.CENTER);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** Shows the refresh header and asks the listener for a refresh. */
	public void setRefreshing(boolean doScroll) {
		// doScroll is ignored here; the library uses it to choose whether to scroll the header
		// into view.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		updateHeader();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		updateHeader();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The touch stream is never taken, so the list keeps scrolling during a pull; the library
		// intercepts the pull and drags its header with the finger.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mRefreshableView.canScrollVertically(-1) ? -1 : event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && mMode != Mode.DISABLED && event.getY() - mDownY > mPullDistance) {
				mDownY = -1;
				setRefreshing(true);
			}
			break;
		default:
			mDownY = -1;
			break;
		}
		return false;
	}

	private void updateHeader() {
		// The header is plain text shown only while refreshing, with no pull or release labels as
		// the library has.
		if (mRefreshing) {
			mHeader.setText(mLastUpdatedLabel == null ? "正在刷新..." : "正在刷新...\n上次更新：" + mLastUpdatedLabel);
			mHeader.setVisibility(VISIBLE);
		} else {
			mHeader.setVisibility(GONE);
		}
	}
}
