/*
 * Drives the approval flow against TestBackend: one user starts a leave approval, another agrees
 * to it, and the office tab's dot counts are checked after each step. Helpers open ApproveActivity
 * on one of its lists, find a row by its content, read that row's status text, and query the dot
 * counts through CalendarScene. Logins switch the current user between steps, so each screen and
 * dot query reads the data of whoever logged in last.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.permission.ui.ApproveChooseActivity;
import com.bellatro.teamoa.permission.ui.BaseChooseMemberActivity;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.schedule.scenes.OfficeHttpCallBack;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApproveTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	/** The approvals screen as the office grid opens it, showing the list that the button picks. */
	private static ApproveActivity approvals(int listButton) {
		// setup() takes the activity through create, start and resume before the button click
		// chooses which list it shows.
		ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class).setup().get();
		approve.findViewById(listButton).performClick();
		return approve;
	}

	/**
	 * Linear search over the list items, each a JSONObject, matching the content field. It returns
	 * -1 when no row matches, which callers use both to wait for a row to appear and to wait for
	 * it to go.
	 */
	private static int position(ListView list, String content) {
		for (int i = 0; i < list.getCount(); i++) {
			if (content.equals(((JSONObject) list.getItemAtPosition(i)).optString("content"))) {
				return i;
			}
		}
		return -1;
	}

	/** The status shown on the row with this content, once listed. */
	private static String status(ApproveActivity approve, String content) {
		ListView list = (ListView) approve.findViewById(android.R.id.list);
		// Rows arrive from a request after the screen opens, so the row view is built only once
		// the content is listed.
		TestBackend.await(() -> position(list, content) >= 0);
		return ((TextView) list.getAdapter().getView(position(list, content), null, list).findViewById(R.id.desc_tv)).getText()
				.toString();
	}

	/** The office dots' counts as the office tab asks for them: decided approvals I sent, and those waiting for me. */
	private static String dots() {
		// Setting the waiting count to -1 first marks it as unanswered, so the wait below ends
		// only after the callback stores a fresh count of zero or more.
		SharePref.setNeedApproveDianNum(-1);
		new CalendarScene(RuntimeEnvironment.getApplication()).hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.TYPE_NEW_POINT));
		TestBackend.await(() -> SharePref.getNeedApproveDianNum() >= 0);
		// Reads as sent/waiting, e.g. 0/1 for an approver with nothing decided and one approval
		// pending.
		return SharePref.getApproveDianNum() + "/" + SharePref.getNeedApproveDianNum();
	}

	@Test
	public void startALeaveApprovalAndAgreeToIt() {
		// The nanoTime suffix makes the content unique, so rows left on the backend by earlier
		// runs don't match.
		String content = "12月20日请假一天 " + System.nanoTime();
		TestBackend.login("13800000002", "123456");
		ApproveActivity mine = approvals(R.id.approve_my_send_rl);
		GridView types = (GridView) mine.findViewById(R.id.gridView1);
		// Grid position 0 opens the start screen for a leave approval, as the title check below
		// confirms.
		types.performItemClick(null, 0, 0);
		IntentForResult next = shadowOf(mine).getNextStartedActivityForResult();
		ApproveStartActivity start = Robolectric.buildActivity(ApproveStartActivity.class, next.intent).setup().get();
		assertEquals("请假审批", ((TextView) start.findViewById(R.id.header_title_view)).getText().toString());

		// refused without content or approvers
		start.findViewById(R.id.header_right_view).performClick();
		assertEquals("请输入审批内容", ShadowToast.getTextOfLatestToast());
		((EditText) start.findViewById(R.id.content_et)).setText(content);
		start.findViewById(R.id.header_right_view).performClick();
		assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
		start.findViewById(R.id.approve_preson_ll).performClick();
		IntentForResult choose = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(ApproveChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
		ArrayList<Member> picked = new ArrayList<Member>();
		picked.add(new Gson().fromJson("{\"id\":\"u1001\",\"name\":\"张伟\"}", Member.class));
		// The chooser is not run; its result is handed straight back with one member in the extra
		// the start screen reads.
		shadowOf(start).receiveResult(choose.intent, android.app.Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY, picked));
		assertEquals("张伟", ((TextView) start.findViewById(R.id.approve_preson_tv)).getText().toString());
		start.findViewById(R.id.header_right_view).performClick();
		// Sending finishes the start screen once the server answers; its result code and intent
		// are then delivered to the list screen as its return.
		TestBackend.await(start::isFinishing);
		shadowOf(mine).receiveResult(next.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
		assertEquals("待审批", status(mine, content));

		// the approver sees it waiting, with the office dot, and agrees
		TestBackend.login("13800000001", "123456");
		// As approver, nothing he sent is decided and one approval waits for him, hence 0/1.
		assertEquals("0/1", dots());
		ApproveActivity his = approvals(R.id.approve_my_approve_rl);
		ListView list = (ListView) his.findViewById(android.R.id.list);
		assertEquals("申请审批", status(his, content));
		list.performItemClick(null, position(list, content), 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Agreeing removes the row from his waiting list, so the wait ends when the content is no
		// longer found.
		TestBackend.await(() -> position(list, content) < 0);
		assertEquals("0/0", dots());

		TestBackend.login("13800000002", "123456");
		// Back as sender, the decided approval counts one on the first dot; after the sent list is
		// opened it drops to 0/0, so viewing that list clears it.
		assertEquals("1/0", dots());
		assertEquals("审批通过", status(approvals(R.id.approve_my_send_rl), content));
		assertEquals("0/0", dots());
	}
}
