/*
 * Checks the office tab's new-message flag against a comment a colleague leaves on a work share of
 * the logged-in user. The comment is posted through TestBackend as u1001, and the flag is queried
 * the way the office tab does. The push list screen is then opened, and afterwards the same query
 * must report nothing new. hasNew drives CalendarScene with the last check time stored under
 * OfficeFragment's keys, then waits until the flag leaves the value it was set to.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.frame.info.NotifyWithPointInfo;
import com.bellatro.teamoa.frame.scenes.FrameScenes;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.schedule.scenes.OfficeHttpCallBack;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagePushListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void colleaguesCommentOnMyShareIsListedAndThenNoLongerNew() throws Exception {
		TestBackend.login("13800000002", "123456");
		String text = "学习了 " + System.nanoTime();
		TestBackend.call("u1001", "workShare/comment", "{\"workShareId\":\"w1\",\"commentContent\":\"" + text
				+ "\",\"fromUid\":\"u1001\",\"fromUserName\":\"张伟\",\"createTime\":" + System.currentTimeMillis() + "}");
		// Holds the last check time, which the query sends and the list screen updates.
		SharedPreferencesUtil checkDate = SharedPreferencesUtil.getInstance(OfficeFragment.CHECK_DATE);
		// the office tab's own check, as the new-message button asks it
		hasNew(checkDate, false);
		assertTrue(SharePref.getOfficeNewMessage());

		MessagePushListActivity list = Robolectric.buildActivity(MessagePushListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessagePushListActivity.class)).setup().get();
		// Opening the list stores a check time above zero, which makes the later query treat the
		// comment as already seen.
		TestBackend.await(() -> checkDate.getLong(list, OfficeFragment.HAS_NEW) > 0);
		List<String> stored = new ArrayList<String>();
		for (NotifyWithPointInfo info : new FrameScenes(list).queryNotifyInfos(Constants.PUSH_LIST)) {
			// Each stored push is joined as type, main id, sender id and content, so one string
			// per push can be matched against the expected entry.
			stored.add(info.getPushType() + info.getMainId() + info.getFromId() + info.getPushContent());
		}
		assertTrue(stored.toString(), stored.contains("7w1u1001张伟：" + text));
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The list shows one row for each stored push.
		assertEquals(stored.size(), rows.getAdapter().getCount());
		assertTrue(rows.getAdapter().getItem(0).toString().startsWith("工作分享被评论"));

		// Starting from true, the wait ends only when the query turns the flag false.
		hasNew(checkDate, true);
		assertFalse(SharePref.getOfficeNewMessage());
	}

	private static void hasNew(SharedPreferencesUtil checkDate, boolean before) {
		// The flag is first set to the opposite of the expected answer, so the wait can tell when
		// the callback has written it.
		SharePref.setOfficeNewMessage(before);
		new CalendarScene(RuntimeEnvironment.getApplication()).hasNewList(
				checkDate.getLong(RuntimeEnvironment.getApplication(), OfficeFragment.HAS_NEW),
				new OfficeHttpCallBack(OfficeHttpCallBack.TYPE_NEW_MESSAGE));
		TestBackend.await(() -> SharePref.getOfficeNewMessage() != before);
	}
}
