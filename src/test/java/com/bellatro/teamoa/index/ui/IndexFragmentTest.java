/*
 * Drives the home tab of the main frame against TestBackend's server. The tests cover team figures
 * through a member filter and a pull-to-refresh, the weekly visit and call cells, the version
 * check run by a refresh, and the header's create, scan and search entries. Data is put on the
 * server through TestBackend.call as u1004. openHome then logs in, syncs and finds the home
 * fragment's view, and the text helpers walk that view recursively. Loading is asynchronous, so
 * checks poll with TestBackend.await.
 */
package com.bellatro.teamoa.index.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.ui.IndexChooseActivity;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

	/**
	 * Server returned by TestBackend.start; the version test changes its latestVersion.
	 */
	private StubServer mServer;
	private MainActivity mMain;
	private View mHome;

	@Before
	public void setUp() throws Exception {
		mServer = TestBackend.start();
		TestBackend.giveVip();
	}

	/** Logs in, waits for the first sync and opens the home tab. */
	private void openHome(String account) {
		mMain = TestBackend.syncedMain(account).get();
		((TabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("biz");
		// The fragment appears only after the tab switch has been processed, so the lookup is
		// polled.
		TestBackend.await(() -> mMain.getSupportFragmentManager().findFragmentByTag("biz") != null);
		mHome = mMain.getSupportFragmentManager().findFragmentByTag("biz").getView();
	}

	/** Pulls the home down at its top. */
	private void pull() {
		View pull = mHome.findViewById(R.id.pull_refresh_scrollview);
		// Waits for layout so the view has a height for the gesture.
		TestBackend.await(() -> pull.getHeight() > 0);
		long now = SystemClock.uptimeMillis();
		// Down at y=10, move to y=400 and up there: a 390 px downward drag within 100 ms of event
		// time, used here to start a refresh.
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
		// The match is cast to TextView, so ids passed here must belong to text views.
		if (view.getId() == id) {
			into.add(((TextView) view).getText().toString());
		}
		// Visits every child, including pages not on screen, so one id can yield several texts.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, into);
			}
		}
	}

	/**
	 * Whether a figures page shows this won money (codes 6 of the members; other tests add
	 * businesses of other states, so the count is not checked).
	 */
	private boolean teamMoney(String money) {
		// Matches by suffix only, so the count text in front of the money is ignored.
		for (String text : texts(R.id.tvTotalBizCount)) {
			if (text.endsWith("成交金额" + money + "元")) {
				return true;
			}
		}
		return false;
	}

	private static void saveBiz(String uid, String name, String money) throws Exception {
		// Saves a business at state 6 for the given owner, sent as u1004, with the money as text.
		TestBackend.call("u1004", "v11/business/save",
				"{\"uid\":\"" + uid + "\",\"bizName\":\"" + name + "\",\"bizstateId\":\"6\",\"bizMoney\":\"" + money + "\"}");
	}

	@Test
	public void teamFiguresKeepTheChosenMembersThroughAPullToRefresh() throws Exception {
		saveBiz("u1002", "李娜的单", "100");
		saveBiz("u1003", "王强的单", "50");
		openHome("13800000002");
		// Before any filter, both members' won money shows: 100 + 50 = 150.
		TestBackend.await(() -> teamMoney("150"));

		mHome.findViewById(R.id.team_rb).performClick();
		mHome.findViewById(R.id.btn_filter).performClick();
		// The filter button starts the member chooser. Its result is fed back by hand with u1003
		// alone and no departments, which leaves 50.
		Intent choose = shadowOf(mMain).getNextStartedActivity();
		assertEquals(IndexChooseActivity.class.getName(), choose.getComponent().getClassName());
		ArrayList<Member> members = new ArrayList<Member>();
		members.add(ContactsScene.getInstance(mMain).queryMemberById("u1003"));
		Intent result = new Intent().putParcelableArrayListExtra("extra_member_array", members)
				.putParcelableArrayListExtra("extra_dept_array", new ArrayList<Department>());
		shadowOf(mMain).receiveResult(choose, Activity.RESULT_OK, result);
		TestBackend.await(() -> teamMoney("50"));

		// a task given on another device arrives with the refresh; the figures keep the choice
		TestBackend.call("u1004", "businessTask/save",
				"{\"id\":\"t9\",\"taskDesc\":\"回访\",\"dutyId\":\"u1002\",\"assignId\":\"u1004\",\"businessId\":\"\"}");
		saveBiz("u1003", "王强的新单", "70");
		// The toast count taken before the pull lets the wait detect the toast the refresh shows.
		int toasts = ShadowToast.shownToastCount();
		pull();
		TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(TaskScene.getInstance(mMain).queryTasks().stream().anyMatch(task -> "t9".equals(task.id)));
		// 50 + 70 = 120: u1003's new business joins, and u1002's 100 stays filtered out.
		TestBackend.await(() -> teamMoney("120"));
		// the figures asked after the sync came back
		long end = System.currentTimeMillis() + 1500;
		// After 1.5 s the figures are checked again, to catch a late reload that loses the filter.
		// The assertion message lists all texts.
		TestBackend.await(() -> System.currentTimeMillis() > end);
		assertTrue(texts(R.id.tvTotalBizCount).toString(), teamMoney("120"));
	}

	@Test
	public void weeklyVisitsAndCallsOfMeAndOfTheTeam() throws Exception {
		// on a day of this week other than today, which other tests fill
		java.time.LocalDate monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY);
		// day is 1 (Tuesday) when today is Monday, else 0 (Monday). The cell id arrays below are
		// indexed by it.
		int day = monday.equals(java.time.LocalDate.now()) ? 1 : 0;
		long time = monday.plusDays(day).atTime(10, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
		// Two check-ins for u1002 and one for u1003 at that time.
		for (String uid : new String[]{"u1002", "u1002", "u1003"}) {
			TestBackend.call("u1004", "checkIn/save", "{\"uid\":\"" + uid + "\",\"signTime\":" + time + ",\"address\":\"客户公司\"}");
		}
		TestBackend.call("u1004", "v11/callrecord/save", "{\"uid\":\"u1002\",\"mobile\":\"13900000000\",\"createTime\":" + time + "}");
		openHome("13800000002");
		// cells run Monday to Sunday
		int visit = new int[]{R.id.visit_1, R.id.visit_2}[day];
		TestBackend.await(() -> "[2]".equals(texts(visit).toString()));
		assertEquals("[1]", texts(new int[]{R.id.phone_1, R.id.phone_2}[day]).toString());

		mHome.findViewById(R.id.team_rb).performClick();
		// The team view adds u1003's visit: 2 + 1 = 3. Switching back to me shows u1002's 2 again.
		TestBackend.await(() -> "[3]".equals(texts(visit).toString()));
		mHome.findViewById(R.id.me_rb).performClick();
		assertEquals("[2]", texts(visit).toString());
	}

	@Test
	public void aRefreshChecksTheVersionAndOffersANewerOne() throws Exception {
		openHome("13800000002");
		int toasts = ShadowToast.shownToastCount();
		pull();
		TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
		// the stand-in's release is this version: nothing offered, the check runs again next time
		long end = System.currentTimeMillis() + 1000;
		TestBackend.await(() -> System.currentTimeMillis() > end);
		// After the first refresh there is no popup, and the stored check date is still empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals("", SharedPreferencesUtil.getInstance().getString(mMain, "check_version_time"));

		// A newer server version makes the next refresh show the update popup. The finally block
		// restores 1.0 even if the wait fails.
		mServer.latestVersion = "1.1";
		try {
			pull();
			TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		} finally {
			mServer.latestVersion = "1.0";
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Once an update is offered, today's formatted date is stored as the check date.
		assertEquals(DateUtil.formatToChinaDate(System.currentTimeMillis()),
				SharedPreferencesUtil.getInstance().getString(mMain, "check_version_time"));
	}

	@Test
	public void searchFromTheHomeFindsCustomersBusinessesAndMembers() throws Exception {
		TestBackend.call("u1004", "v11/customer/sync",
				"{\"insertList\":[{\"id\":\"cu1\",\"uid\":\"u1001\",\"chName\":\"刘洋\",\"company\":\"远航贸易\"}]}");
		saveBiz("u1001", "刘洋的项目", "300");
		openHome("13800000001");
		// the header's right side offers creating a customer (4 ways) and scanning a card (2 ways)
		mHome.findViewById(R.id.header_right_view).performClick();
		assertEquals(4, choices(ShadowDialog.getLatestDialog()));
		// its third way opens the card folder
		ListView ways = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		ways.performItemClick(null, 2, 2);
		Intent folder = shadowOf(mMain).getNextStartedActivity();
		// The folder is the contacts FragmentActivity, opened with fragment_type 3.
		assertEquals(com.bellatro.teamoa.contacts.ui.FragmentActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals(3, folder.getIntExtra("fragment_type", 0));
		mHome.findViewById(R.id.header_right_img).performClick();
		assertEquals(2, choices(ShadowDialog.getLatestDialog()));
		assertTrue(mHome.findViewById(R.id.head_title_search).isShown());
		mHome.findViewById(R.id.head_title_search).performClick();
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		// The search intent the home started is passed to a SearchActivity built here, because
		// Robolectric only records started intents.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list);
		EditText input = (EditText) search.findViewById(R.id.input_search);

		input.setText("刘");
		// The first query lists contacts and then businesses, each under a header row. The second
		// query matches only a member's name.
		assertEquals("[联系人, 刘洋, 商机, 刘洋的项目]", rows(list).toString());
		input.setText("王");
		assertEquals("[联系人, 王强]", rows(list).toString());
	}

	private static int choices(Dialog dialog) {
		assertTrue(dialog.isShowing());
		// The dialog's content holds a ListView as its first child, and its item count is the
		// number of ways offered.
		return ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getCount();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Customers, members and businesses show by name. Any other row, such as a group
			// header, shows through String.valueOf.
			rows.add(row instanceof Customer ? ((Customer) row).chineseName : row instanceof Member ? ((Member) row).getName()
					: row instanceof Biz ? ((Biz) row).getName() : String.valueOf(row));
		}
		return rows;
	}
}
