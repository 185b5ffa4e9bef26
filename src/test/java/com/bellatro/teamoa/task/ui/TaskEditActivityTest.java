/*
 * Creates business bz1, syncs the main screen, and opens TaskEditActivity for that business. The
 * test picks the "2小时前" reminder at index 6, types a description and presses the header's right
 * view. It then waits for the task to be stored and synced. Finally it checks that the remind time
 * lies two hours before the task time and that u1002's download carries the same remind time.
 */
package com.bellatro.teamoa.task.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.task.scenes.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskEditActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void aNewTaskKeepsTheChosenReminder() throws Exception {
		TestBackend.call("u1004", "v11/business/save", "{\"id\":\"bz1\",\"uid\":\"u1002\",\"bizName\":\"提醒单\",\"bizstateId\":\"1\"}");
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		Biz biz = db.getDAO(Biz.class).queryForId("bz1");
		// as TaskActivity opens it for a business
		Intent intent = new Intent(main, TaskEditActivity.class).putExtra("bellatro.intent.extra.BIZ_DATA", biz)
				.putExtra("bellatro.intent.extra.BIZ_FLAG", true);
		TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class, intent).setup().get();
		Spinner remind = (Spinner) edit.findViewById(R.id.remind_offset_time);
		// The spinner offers 11 reminder choices, and index 6 is the two-hour one.
		assertEquals(11, remind.getCount());
		assertEquals("2小时前", remind.getItemAtPosition(6));
		remind.setSelection(6);
		((EditText) edit.findViewById(R.id.task_biz_desc_edit)).setText("准备报价");
		edit.findViewById(R.id.header_right_view).performClick();

		TestBackend.await(() -> saved(db) != null && saved(db).syncState == SyncState.Synced.getRemark());
		Task task = saved(db);
		assertEquals(6, task.getSelectedRemind());
		// Two hours is 2 × 3600 × 1000 = 7,200,000 ms before the task time.
		assertEquals(task.getTaskTime() - 2 * 3600 * 1000L, task.getRemindTime());
		// what the server keeps, as u1002's other device reads it
		long sent = 0;
		// The test scans u1002's sync reply for the saved task's id. If the task is missing, sent
		// stays 0 and the last assertion fails.
		for (JsonElement e : JsonParser.parseString(TestBackend.call("u1002", "businessTask/syncData", "{}")).getAsJsonObject()
				.getAsJsonObject("data").getAsJsonArray("downloadInsert")) {
			if (task.id.equals(e.getAsJsonObject().get("id").getAsString())) {
				sent = e.getAsJsonObject().get("taskRemindTime").getAsLong();
			}
		}
		assertEquals(task.getRemindTime(), sent);
	}

	private static Task saved(DatabaseHelper db) {
		try {
			// The task is found by its typed description in the task_desc column, and the first
			// match is taken. When there is no match the helper gives null, so the await keeps
			// waiting.
			List<Task> tasks = db.getDAO(Task.class).queryForEq("task_desc", "准备报价");
			return tasks.isEmpty() ? null : tasks.get(0);
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}
}
