/*
 * Covers day and week summaries: writing them from a member's own summary list, the once-a-day
 * refusal, and grading and commenting on a colleague's summary that then shows in the team list.
 * Helpers open OtherWorkDailyActivity for a user and wait for its loading dialog to close, reach
 * the list inside the pull-to-refresh view, write a summary in EditWorkDailyActivity and return
 * its result to the opener, and find rows by content. Each test logs in as the user whose view it
 * checks, so the order of logins decides whose data each screen loads.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class WorkDailyTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	/** A member's summaries as ContactProfileActivity opens them, loaded. */
	private static OtherWorkDailyActivity summaries(String uid) {
		Intent intent = new Intent().putExtra(OtherWorkDailyActivity.EXTRA_ID, uid);
		OtherWorkDailyActivity activity = Robolectric.buildActivity(OtherWorkDailyActivity.class, intent).setup().get();
		// The latest dialog right after setup is the loading dialog; its closing marks the first
		// load as done.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestBackend.await(() -> !loading.isShowing());
		return activity;
	}

	private static ListView list(Activity activity) {
		// Rows live in the ListView that PullToRefreshListView wraps, reached through
		// getRefreshableView.
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Writes a summary in the screen the intent opens and gives its result back to the opener, if any. */
	private static void write(Activity opener, Intent intent, String text) {
		EditWorkDailyActivity edit = Robolectric.buildActivity(EditWorkDailyActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.ed_content)).setText(text);
		edit.findViewById(R.id.header_right_view).performClick();
		// The editor finishes once the server accepts the summary.
		TestBackend.await(edit::isFinishing);
		if (opener != null) {
			// The row count is taken before the result is delivered, so the wait ends only when
			// the reload adds a row.
			int rows = list(opener).getCount();
			shadowOf(opener).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
			TestBackend.await(() -> list(opener).getCount() > rows);
		}
	}

	private static Intent writeIntent(Activity opener) {
		IntentForResult next = shadowOf(opener).getNextStartedActivityForResult();
		// The write screen must have been started with the request code the opener expects back.
		assertEquals(OtherWorkDailyActivity.REQUEST_CODE_EDIT_DAILY, next.requestCode);
		return next.intent;
	}

	/** The position of the summary with this text. */
	private static int find(ListView list, String content) {
		for (int i = 0; i < list.getCount(); i++) {
			if (content.equals(((ReportInfo) list.getAdapter().getItem(i)).getContent())) {
				return i;
			}
		}
		// Throws rather than returning -1, so a missing row fails with its text in the message.
		throw new AssertionError(content + " not listed");
	}

	private static String row(ListView list, int position, int viewId) {
		// Builds the row view fresh from the adapter on each call, so it reflects the item's
		// current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	@Test
	public void writeADayAndAWeekSummaryOnceADay() {
		TestBackend.login("13800000002", "123456");
		OtherWorkDailyActivity mine = summaries("u1002");
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();

		// with none written, the screen offers writing one
		assertTrue(mine.findViewById(R.id.ln_emt_day).isShown());
		mine.findViewById(R.id.ln_emt_day).performClick();
		Intent day = writeIntent(mine);
		// Type 1 is the day summary, as the date text 日总结 below confirms; the week choice gives
		// type 2.
		assertEquals(1, day.getIntExtra(EditWorkDailyActivity.EXTRA_TYPE, 0));
		write(mine, day, "拜访了三家客户");
		assertEquals(today + " 日总结", row(list(mine), 0, R.id.date_tv));
		assertEquals("拜访了三家客户", row(list(mine), 0, R.id.content_tv));

		// a second day summary is refused; a week summary goes through the dialog too
		mine.findViewById(R.id.header_right_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_day).performClick();
		// Choosing day again after one was written today is refused with the is_write_work_daily
		// message.
		assertEquals(mine.getString(R.string.is_write_work_daily), ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.header_right_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_week).performClick();
		Intent week = writeIntent(mine);
		assertEquals(2, week.getIntExtra(EditWorkDailyActivity.EXTRA_TYPE, 0));
		write(mine, week, "本周签约两单");
		// The list now holds both summaries, with the week summary first, above the day summary
		// written earlier.
		assertEquals(2, list(mine).getCount());
		assertEquals(today + " 周总结", row(list(mine), 0, R.id.date_tv));
	}

	@Test
	public void gradeAndCommentAColleaguesSummaryShownInTheTeamList() throws Exception {
		// Edit type 1 and summary type 1 make a day summary; no opener is passed, so write only
		// saves it.
		Intent dayIntent = new Intent().putExtra(EditWorkDailyActivity.EXTRA_EDIT_TYPE, 1)
				.putExtra(EditWorkDailyActivity.EXTRA_TYPE, 1);
		TestBackend.login("13800000001", "123456");
		write(null, dayIntent, "总部的总结");
		TestBackend.login("13800000003", "123456");
		// Summaries by u1001 and u1003 are written under their own logins before u1002 looks at
		// them.
		write(null, dayIntent, "王强的日总结");

		TestBackend.login("13800000002", "123456");
		OtherWorkDailyActivity summaries = summaries("u1003");
		ListView list = list(summaries);
		int position = find(list, "王强的日总结");
		list.getAdapter().getView(position, null, list).findViewById(R.id.btn_comment).performClick();
		// The comment form is a popup window, not a dialog, so it is read from the application
		// shadow.
		PopupWindow reply = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((RatingBar) reply.getContentView().findViewById(R.id.comment_ratingbar)).setRating(4);
		((EditText) reply.getContentView().findViewById(R.id.input_comment)).setText("写得很具体");
		reply.getContentView().findViewById(R.id.btn_send).performClick();
		TestBackend.await(() -> row(list, position, R.id.comment_content).length() > 0);
		// The comment line joins the commenter's name, the rating followed by 分, two spaces and
		// the text: rating 4 gives 李娜：4分  写得很具体.
		assertEquals("李娜：4分  写得很具体", row(list, position, R.id.comment_content));

		// the team list with no member chosen: u1002's data permission covers d2 (u1002) and u1003, not u1001
		WorkDailyActivity team = Robolectric.buildActivity(WorkDailyActivity.class).setup().get();
		// The team list loads after a request, so rows are checked only once it has some.
		TestBackend.await(() -> list(team).getCount() > 0);
		for (int i = 0; i < list(team).getCount(); i++) {
			assertNotEquals("u1001", ((ReportInfo) list(team).getAdapter().getItem(i)).uid);
		}
		int his = find(list(team), "王强的日总结");
		assertEquals("王强", row(list(team), his, R.id.user_name));
		assertEquals(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()) + " 日总结", row(list(team), his, R.id.date_tv));
		// The grade and comment given on the member's page also show on the same summary in the
		// team list.
		assertEquals("李娜：4分  写得很具体", row(list(team), his, R.id.comment_content));
	}
}
