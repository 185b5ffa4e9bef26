/*
 * Shows a paged, pull-to-refresh list of team members' work reports fetched through CalendarScene,
 * optionally filtered by members and a date chosen in WorkDailyChooseActivity. onCreate and a
 * filter result start a load. Pulling down calls reload, which restarts at page 1, and reaching
 * the last row asks for the page after the last one applied. Every load bumps mRequestSeq, and a
 * reply is applied only if no newer request was made since, so mList reflects the latest query.
 * Tapping a row opens OtherWorkDailyActivity with that report's uid.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.ui.BaseChooseMemberActivity;
import com.bellatro.teamoa.permission.ui.DatePickActivity;
import com.bellatro.teamoa.permission.ui.WorkDailyChooseActivity;
import com.bellatro.teamoa.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作总结：团队成员的总结，可按成员和日期筛选；点击一条查看该成员的全部总结。
 */
public class WorkDailyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_CHOOSE = 1;

	/**
	 * Page to request next; loadData copies it into a local, so later changes do not affect a
	 * request already in flight.
	 */
	private int mPage = 1;
	/**
	 * Last page whose reply was applied, 0 after reload. Paging asks for mLoadedPage + 1, so
	 * repeated last-row events before a reply ask for the same page again instead of skipping one.
	 */
	private int mLoadedPage;
	/**
	 * Incremented per request, and replies carrying an older value are dropped: a page 2 reply
	 * sent as seq 3 that arrives after a filter reload sent as seq 4 is ignored.
	 */
	private int mRequestSeq;
	/**
	 * Set when a page after the first comes back empty; it stops further paging until reload
	 * clears it.
	 */
	private boolean mNoData;
	/**
	 * True once a filter has been applied; it decides which empty view shows when page 1 is empty.
	 */
	private boolean mIsSelect;
	/**
	 * Member ids from the filter; null until one is chosen.
	 */
	private String[] mUids;
	/**
	 * Chosen date filter; 0 means no date restriction, which is also what the picker's ALLDATE is
	 * turned into.
	 */
	private long mTime;
	private List<ReportInfo> mList = new ArrayList<ReportInfo>();
	private WordDailyGradeAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout mEmpty, mEmptyOther;
	private FrameLayout mListLayout;
	private CalendarScene mCalendarScene;

	@Override
	protected int getLayoutResource() {
		return R.layout.work_daily_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCalendarScene = new CalendarScene(this);
		setHeaderTitle(R.string.office_work_end);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton("筛选");
		mEmpty = (LinearLayout) findViewById(R.id.ln_empty);
		mEmptyOther = (LinearLayout) findViewById(R.id.ln_empty_other);
		mListLayout = (FrameLayout) findViewById(R.id.fm_layout);
		findViewById(R.id.ln_emt_day).setVisibility(View.GONE);
		findViewById(R.id.ln_emt_week).setVisibility(View.GONE);
		findViewById(R.id.ln_emt_month).setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mNoData) {
					mPage = mLoadedPage + 1;
					loadData();
				}
			}
		});
		ListView listView = mPullRefreshListView.getRefreshableView();
		mAdapter = new WordDailyGradeAdapter(this, 3, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		getHelper().showSimpleLoadDialog();
		loadData();
	}

	private void reload() {
		mPage = 1;
		mLoadedPage = 0;
		mNoData = false;
		loadData();
	}

	private void loadData() {
		final int page = mPage;
		final int seq = ++mRequestSeq;
		mCalendarScene.getWorkDaily(page, mUids, mTime, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				if (seq != mRequestSeq || !responseContent.isSuccess()) {
					return;
				}
				try {
					JSONObject result = new JSONObject(((HttpResponseStringInfo) responseContent).getData());
					JSONArray datas = result.optJSONArray("datas");
					int count = datas == null ? 0 : datas.length();
					// Page 1 replaces the list here rather than in reload, so the old rows stay
					// visible until the new ones arrive. The empty views are toggled only for page
					// 1.
					if (page == 1) {
						mList.clear();
						mEmpty.setVisibility(count == 0 && !mIsSelect ? View.VISIBLE : View.GONE);
						mEmptyOther.setVisibility(count == 0 && mIsSelect ? View.VISIBLE : View.GONE);
						mListLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
					} else if (count == 0) {
						mNoData = true;
					}
					for (int i = 0; i < count; i++) {
						mList.add(new ReportInfo(datas.optJSONObject(i)));
					}
					mAdapter.setList(mList);
					mLoadedPage = page;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				// Runs after each request, so the pull-to-refresh indicator and the load dialog
				// end whichever way the request went.
				mPullRefreshListView.onRefreshComplete();
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}

	@Override
	protected void onHeaderRightClick() {
		startSlideActivityResult(new Intent(this, WorkDailyChooseActivity.class), REQUEST_CODE_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			ArrayList<Member> members = data.getParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY);
			mUids = new String[members.size()];
			for (int i = 0; i < mUids.length; i++) {
				mUids[i] = members.get(i).id;
			}
			long time = data.getLongExtra("chooseTime", 0);
			mTime = time == DatePickActivity.ALLDATE ? 0 : time;
			mIsSelect = true;
			getHelper().showSimpleLoadDialog();
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the parent so that positions which include list header rows still
		// map to the right item; rows that are not ReportInfo are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ReportInfo) {
			Intent intent = new Intent(this, OtherWorkDailyActivity.class);
			intent.putExtra(OtherWorkDailyActivity.EXTRA_ID, ((ReportInfo) item).uid);
			startActivityWithSlide(intent);
		}
	}
}
