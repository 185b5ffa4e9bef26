// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the pull-to-refresh ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The scroll view carries the id "scrollview", as the library's does. */
	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setId(context.getResources().getIdentifier("scrollview", "id", context.getPackageName()));
		return scrollView;
	}

	/** The content given in a layout goes into the scroll view. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		while (getChildCount() > 2) {
			View child = getChildAt(2);
			removeViewAt(2);
			getRefreshableView().addView(child);
		}
	}
}
