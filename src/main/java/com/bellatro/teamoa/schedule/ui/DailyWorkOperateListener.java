package com.bellatro.teamoa.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bellatro.teamoa.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Handles the taps on a summary list: a tap on a member (tag = uid) opens that member's summaries,
 * unless setNoUserClickListener was called because the list already shows one member.
 */
public class DailyWorkOperateListener implements View.OnClickListener {

	private Context mContext;
	private WordDailyGradeAdapter mAdapter;
	private PullToRefreshListView mListView;
	private CalendarScene mCalendarScene;
	private boolean mUserClickable = true;

	public DailyWorkOperateListener(Context context, WordDailyGradeAdapter adapter, PullToRefreshListView listView,
			CalendarScene calendarScene) {
		mContext = context;
		mAdapter = adapter;
		mListView = listView;
		mCalendarScene = calendarScene;
	}

	public void setNoUserClickListener() {
		mUserClickable = false;
	}

	@Override
	public void onClick(View v) {
		// unfinished: grading and commenting a summary are not handled yet
		Object tag = v.getTag();
		if (mUserClickable && tag instanceof String) {
			Intent intent = new Intent(mContext, OtherWorkDailyActivity.class);
			intent.putExtra(OtherWorkDailyActivity.EXTRA_ID, (String) tag);
			mContext.startActivity(intent);
		}
	}
}
