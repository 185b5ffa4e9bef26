/*
 * Checks that a task saved on the backend for another user, and pulled in by the next sync, makes
 * ReminderService post one notification whose text is the task description. The task is saved
 * before the service starts, and the sync runs after it. The main looper is then advanced two
 * minutes, so the reminder time, one minute ahead, falls inside that window.
 */
package com.bellatro.teamoa.schedule.scenes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.bellatro.teamoa.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void aTaskThatArrivesBySyncIsRemindedAtItsTime() throws Exception {
		// Both times are relative to now: the reminder is at now plus 60000 ms (one minute) and
		// execution at now plus 120000 ms (two minutes).
		long now = System.currentTimeMillis();
		TestBackend.call("u1004", "businessTask/save", "{\"id\":\"tr1\",\"taskDesc\":\"拜访远航贸易\",\"dutyId\":\"u1002\","
				+ "\"assignId\":\"u1004\",\"businessId\":\"\",\"taskExecuteTime\":" + (now + 120000) + ",\"taskRemindTime\":"
				+ (now + 60000) + "}");
		Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
		TestBackend.syncedMain("13800000002");

		// Two minutes of looper time pass the one-minute reminder time; the posted notifications
		// are then read back from the shadowed manager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		// Exactly one notification is expected; collecting the texts as a list makes an extra or
		// missing reminder show up in the failure message.
		assertEquals("[拜访远航贸易]", texts.toString());
	}
}
