/*
 * Serves as the click handler for a summary list and tells the two kinds of tapped view apart by
 * their tag. The reply input is built on first use and kept. Its send callback reads mReport, the
 * summary tapped last. saveComment posts the grade and text, and on a successful reply it puts the
 * comment first in that summary's list and refreshes the adapter.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Handles the taps on a summary list: a tap on a member (tag = uid) opens that member's summaries,
 * unless setNoUserClickListener was called because the list already shows one member; a tap on a
 * summary's comment button (tag = the ReportInfo) opens the reply input to grade and comment it.
 */
public class DailyWorkOperateListener implements View.OnClickListener {

	private Context mContext;
	private WordDailyGradeAdapter mAdapter;
	private PullToRefreshListView mListView;
	private CalendarScene mCalendarScene;
	/**
	 * Cleared by setNoUserClickListener; it gates only member taps, never the comment button.
	 */
	private boolean mUserClickable = true;
	private ButtomReplyLayout mReplyLayout;
	/**
	 * The summary the reply input is for; each comment-button tap overwrites it, so a send always
	 * goes to the last one tapped.
	 */
	private ReportInfo mReport;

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
		Object tag = v.getTag();
		// The ReportInfo test comes first; a tag of any other type, or a String while member taps
		// are off, does nothing.
		if (tag instanceof ReportInfo) {
			mReport = (ReportInfo) tag;
			if (mReplyLayout == null) {
				mReplyLayout = new ButtomReplyLayout(mContext, new ButtomReplyLayout.SendCallback() {
					@Override
					public void send(String commentContent) {
						saveComment(mReport, commentContent);
					}
				});
			}
			mReplyLayout.setHint("点评" + mReport.userName);
			mReplyLayout.show();
		} else if (mUserClickable && tag instanceof String) {
			Intent intent = new Intent(mContext, OtherWorkDailyActivity.class);
			intent.putExtra(OtherWorkDailyActivity.EXTRA_ID, (String) tag);
			mContext.startActivity(intent);
		}
	}

	/** Sends the grade and comment; once the server has it, it shows under the summary. */
	private void saveComment(final ReportInfo report, String content) {
		Account account = Account.getAccount(mContext);
		final Comment comment = new Comment();
		comment.id = StringUtils.getUUID();
		comment.uid = account.getUid();
		comment.companyId = account.getCompanyId();
		comment.createTime = comment.updateTime = System.currentTimeMillis();
		comment.setDailyId(report.id);
		comment.setDailyTime(report.createTime);
		// The rating is truncated to a whole grade, so 3.5 stars is stored as 3.
		comment.setGrade((int) mReplyLayout.mRatingBar.getRating());
		comment.setComment(content);
		comment.setCreateBy(account.getName());
		ContactsScene.getInstance(mContext).saveComment(comment, true, new BaseHttpCallBack(mContext) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				if (responseContent.isSuccess()) {
					// Index 0 puts the new comment at the top of the summary's comments; after a
					// failed reply nothing is added.
					report.comments.add(0, comment);
					mAdapter.notifyDataSetChanged();
					ToastUtil.makeText(mContext, R.string.comment_success);
				}
			}
		});
	}
}
