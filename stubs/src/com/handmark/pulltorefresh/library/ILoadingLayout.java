// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the refresh header's texts.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
