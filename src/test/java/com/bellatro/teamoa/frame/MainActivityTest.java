/*
 * Tests the main screen against the stub server that TestBackend starts, with the chat and push
 * libraries running under Robolectric. Some tests start from a login intent and check startup
 * effects: the push registration id reaching the member record, the reaction when the chat session
 * ends with a given code, and the unread badge on the report tab. Others start from a synced main
 * screen. They check the stored members, departments, business states and dictionary entries, the
 * tab kept when the business tab is refused, and the office dot counts after a later SyncDataTask
 * run.
 */
package com.bellatro.teamoa.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.frame.scenes.SyncDataTask;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.sign.ui.LoginActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so the push test can read back the member record the server stored.
	 */
	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void pushRegistrationSentAfterLogin() throws Exception {
		Intent intent = TestBackend.login("13800000003", "123456");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
		// An empty id is ruled out first, so the equality below cannot pass on two empty values.
		assertFalse(id.isEmpty());
		// The registration is sent after startup, so the test polls until the member record has
		// the key.
		TestBackend.await(() -> mServer.company(TestBackend.COMPANY).member("u1003").has("registrationId"));
		assertEquals(id, mServer.company(TestBackend.COMPANY).member("u1003").get("registrationId").getAsString());
	}

	@Test
	public void chatLoginElsewhereOpensLogin() throws Exception {
		Intent intent = TestBackend.login("13800000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestBackend.await(() -> "u1002".equals(EMChatManager.getInstance().getCurrentUser()));
		// Ends the session with code -1014 only after the chat login is seen, then idles the main
		// looper so anything posted in response runs before the checks.
		EMChatManager.getInstance().endSession(-1014);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(Account.getAccount(main).getToken());
	}

	@Test
	public void unreadChatBadgeShownAtStart() throws Exception {
		// a colleague's message waits for u1002 before the app starts
		EMChatManager chat = EMChatManager.getInstance();
		// A callback that ignores every outcome; the steps below do not wait on it.
		EMCallBack done = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		// Sends as u1001 and logs out, so when the app logs in as u1002 the message is already
		// waiting unread.
		chat.login("u1001", "im1001", done);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setTo("u1002");
		message.addBody(new TextMessageBody("明天开会"));
		chat.sendMessage(message, done);
		chat.logout();

		Intent intent = TestBackend.login("13800000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestBackend.await(() -> "u1002".equals(chat.getCurrentUser()));
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// The badge sits in the indicator view of the report tab spec.
		TextView badge = shadowOf(shadowOf(tabs).getSpecByTag("report")).getIndicatorAsView().findViewById(R.id.qixin_dian_iv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// the message above, and any an earlier test left for u1002
		assertEquals(String.valueOf(chat.getUnreadMsgsCount()), badge.getText().toString());
	}

	@Test
	public void firstSyncStoresWhatTheServerSent() throws Exception {
		ActivityController<MainActivity> main = TestBackend.syncedMain("13800000002");
		assertFalse(main.get().isFinishing());

		DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		// A TreeMap sorts by id, so the printed map has a fixed order whatever order the DAO
		// returns rows in.
		TreeMap<String, String> members = new TreeMap<String, String>();
		for (Member m : db.getDAO(Member.class).queryForAll()) {
			members.put(m.id, m.getName() + "@" + m.getOfficeId());
		}
		assertEquals("{u1001=张伟@d1, u1002=李娜@d2, u1003=王强@d3, u1004=赵敏@d4}", members.toString());
		// counted from the stored members that the data permission (d2 and u1003) lets u1002 see
		assertTrue(Account.getAccount(RuntimeEnvironment.getApplication()).isHasPermission());
		TreeMap<String, String> departs = new TreeMap<String, String>();
		for (Department d : db.getDAO(Department.class).queryForAll()) {
			departs.put(d.id, d.deptName);
		}
		assertEquals("{d1=总部, d2=销售一部, d3=销售二部, d4=市场部}", departs.toString());
		List<String> states = new ArrayList<String>();
		// States are ordered by code and printed as code followed by name.
		for (BizState s : db.getDAO(BizState.class).queryBuilder().orderBy("code", true).query()) {
			states.add(s.getCode() + s.getName());
		}
		assertEquals("[1初步接洽, 2需求确认, 3方案报价, 4商务谈判, 5合同签订, 6成交, 7流失]", states.toString());
		TreeMap<String, String> dicts = new TreeMap<String, String>();
		for (Dict d : db.getDAO(Dict.class).queryForAll()) {
			// Dictionary entries are keyed by id and printed as type followed by name, so the
			// entry k501 has type 5.
			dicts.put(d.id, d.type + d.getName());
		}
		assertEquals(14, dicts.size());
		assertEquals("5行业展会", dicts.get("k501"));
	}

	@Test
	public void refusedBusinessTabStaysOnTheTabShown() {
		MainActivity main = TestBackend.syncedMain("13800000003").get();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// The permission is set after the sync and lists only customer_list, so switching to the
		// biz tab is refused and the current tab stays report.
		SharePref.setFunctionPermission("[\"customer_list\"]");
		tabs.setCurrentTabByTag("biz");
		assertEquals("report", tabs.getCurrentTabTag());
	}

	@Test
	public void officeDotAsksForNewCountsAfterASync() throws Exception {
		// the share and summary lists were read just now: a colleague's later share makes the dot
		SharePref.setWorkShareDianSyncTime(System.currentTimeMillis());
		SharePref.setWorkDailyDianSyncTime(System.currentTimeMillis());
		ActivityController<MainActivity> main = TestBackend.syncedMain("13800000002");
		// The test waits until the first sync leaves a share count of zero before adding new
		// content, so the count of one below comes from that content.
		TestBackend.await(() -> SharePref.getWorkShareDianNum() == 0);
		// of two new summaries, only the one of a member the data permission covers is counted, as the list shows
		for (String uid : new String[]{"u1001", "u1003"}) {
			// Each summary is stored as its own member, with the id r plus the uid and a create
			// time one day (86400000 ms) back.
			TestBackend.call(uid, "workDaily/sync", "{\"insertList\":[{\"id\":\"r" + uid + "\",\"uid\":\"" + uid
					+ "\",\"type\":1,\"content\":\"昨天的日总结\",\"createtime\":" + (System.currentTimeMillis() - 86400000) + "}]}");
		}
		// the share last: a count that sees it also sees the summaries
		TestBackend.call("u1001", "workShare/save", "{\"uid\":\"u1001\",\"userName\":\"张伟\",\"content\":\"新分享\",\"createTime\":"
				+ System.currentTimeMillis() + "}");
		// The toast count is taken first, so the wait below needs a toast from this sync run and
		// not an earlier one.
		int toasts = ShadowToast.shownToastCount();
		new SyncDataTask(main.get()).execute();
		// Waits for both a new toast and a share count of one before the summary count and the dot
		// are read.
		TestBackend.await(() -> ShadowToast.shownToastCount() > toasts && SharePref.getWorkShareDianNum() == 1);
		assertEquals(1, SharePref.getWorkDailyDianNum());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.dian_iv).getVisibility());
	}
}
