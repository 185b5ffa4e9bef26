package com.bellatro.teamoa.index.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.ui.IndexChooseActivity;
import com.bellatro.teamoa.task.scenes.TaskScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

	private MainActivity mMain;
	private View mHome;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	/** Logs in, opens the home tab and waits for the first sync to end. */
	private void openHome(String account) {
		Intent intent = TestBackend.login(account, "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mMain = main.get();
		main.windowFocusChanged(true);
		TestBackend.await(() -> mMain.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
		((TabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("biz");
		TestBackend.await(() -> mMain.getSupportFragmentManager().findFragmentByTag("biz") != null);
		mHome = mMain.getSupportFragmentManager().findFragmentByTag("biz").getView();
	}

	/** Pulls the home down at its top. */
	private void pull() {
		View pull = mHome.findViewById(R.id.pull_refresh_scrollview);
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The texts of the views with this id in the home, pages of the figures included. */
	private List<String> texts(int id) {
		List<String> texts = new ArrayList<String>();
		collect(mHome, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> into) {
		if (view.getId() == id) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), id, into);
			}
		}
	}

	private static void saveBiz(String uid, String name, String money) throws Exception {
		TestBackend.call("u1004", "v11/business/save", "data",
				"{\"uid\":\"" + uid + "\",\"bizName\":\"" + name + "\",\"bizstateId\":\"6\",\"bizMoney\":\"" + money + "\"}");
	}

	@Test
	public void teamFiguresKeepTheChosenMembersThroughAPullToRefresh() throws Exception {
		saveBiz("u1002", "李娜的单", "100");
		saveBiz("u1003", "王强的单", "50");
		openHome("13800000002");
		String all = mMain.getString(R.string.report_biz_state_count, 2L, "150");
		TestBackend.await(() -> texts(R.id.tvTotalBizCount).contains(all));

		mHome.findViewById(R.id.team_rb).performClick();
		mHome.findViewById(R.id.btn_filter).performClick();
		Intent choose = shadowOf(mMain).getNextStartedActivity();
		assertEquals(IndexChooseActivity.class.getName(), choose.getComponent().getClassName());
		ArrayList<Member> members = new ArrayList<Member>();
		members.add(ContactsScene.getInstance(mMain).queryMemberById("u1003"));
		Intent result = new Intent().putParcelableArrayListExtra("extra_member_array", members)
				.putParcelableArrayListExtra("extra_dept_array", new ArrayList<Department>());
		shadowOf(mMain).receiveResult(choose, Activity.RESULT_OK, result);
		TestBackend.await(() -> texts(R.id.tvTotalBizCount).contains(mMain.getString(R.string.report_biz_state_count, 1L, "50")));

		// a task given on another device arrives with the refresh; the figures keep the choice
		TestBackend.call("u1004", "businessTask/save", "data",
				"{\"id\":\"t9\",\"taskDesc\":\"回访\",\"dutyId\":\"u1002\",\"assignId\":\"u1004\",\"businessId\":\"\"}");
		saveBiz("u1003", "王强的新单", "70");
		int toasts = ShadowToast.shownToastCount();
		pull();
		TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(1, TaskScene.getInstance(mMain).queryTasks().size());
		String chosen = mMain.getString(R.string.report_biz_state_count, 2L, "120");
		TestBackend.await(() -> texts(R.id.tvTotalBizCount).contains(chosen));
		// the figures asked after the sync came back
		long end = System.currentTimeMillis() + 1500;
		TestBackend.await(() -> System.currentTimeMillis() > end);
		assertTrue(texts(R.id.tvTotalBizCount).toString(), texts(R.id.tvTotalBizCount).contains(chosen));
	}
}
