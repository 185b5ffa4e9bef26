/*
 * Seeds business bz2 with two tasks, ta1 and ta2, through backend calls, syncs the main screen,
 * and opens TaskActivity with the extras the business detail passes it. The test completes ta1
 * from its row's checkbox and waits until the local row is completed and marked synced. It then
 * runs a full sync and checks that ta1 is still completed. Next it checks the collapsed footer: a
 * delete pressed on it removes nothing, and a click expands it to show ta1. Opening that row
 * starts ta1, and its context delete removes it locally and from u1002's server download.
 */
package com.bellatro.teamoa.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.frame.scenes.SyncDataTask;
import com.bellatro.teamoa.task.scenes.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void aCompletedTaskStaysCompletedAndItsRowOpensAndDeletes() throws Exception {
		TestBackend.call("u1004", "v11/business/save", "{\"id\":\"bz2\",\"uid\":\"u1002\",\"bizName\":\"任务单\",\"bizstateId\":\"1\"}");
		// Both tasks fall due one day ahead: 24 × 3600 × 1000 = 86,400,000 ms after now.
		long later = System.currentTimeMillis() + 24 * 3600 * 1000L;
		for (String id : new String[]{"ta1", "ta2"}) {
			// Each task is saved by u1004 with u1002 as its duty member and bz2 as its business,
			// so the query for bz2 returns both.
			TestBackend.call("u1004", "businessTask/save", "{\"id\":\"" + id + "\",\"taskDesc\":\"任务" + id + "\",\"dutyId\":\"u1002\","
					+ "\"assignId\":\"u1004\",\"businessId\":\"bz2\",\"taskExecuteTime\":" + later + ",\"taskRemindTime\":-1}");
		}
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		Biz biz = db.getDAO(Biz.class).queryForId("bz2");
		// as the business detail opens its tasks
		Intent intent = new Intent(main, TaskActivity.class)
				.putExtra("bellatro.intent.extra.TASK_DATA", new BizScene(main).queryTask("bz2"))
				.putExtra("bellatro.intent.extra.BIZ_DATA", biz).putExtra("bellatro.intent.extra.BIZ_FLAG", true)
				.putExtra("bellatro.intent.extra.IS_FIRST", true);
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
		ListView list = (ListView) tasks.findViewById(R.id.tasks);
		// The list fills after setup, so the test waits for three children instead of checking the
		// count at once.
		TestBackend.await(() -> list.getChildCount() == 3);

		// complete ta1: sent to the server, and the next sync keeps it completed
		list.getChildAt(0).findViewById(R.id.cb).performClick();
		// Both checks are needed: the completed flag is set locally first, and the sync state
		// changes only after the change has gone to the server.
		TestBackend.await(() -> task(db, "ta1").isCompleted() && task(db, "ta1").syncState == SyncState.Synced.getRemark());
		// The toast count is read before the sync starts, and a new toast after it is taken as the
		// sign that the sync has finished.
		int toasts = ShadowToast.shownToastCount();
		new SyncDataTask(main).execute();
		TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(task(db, "ta1").isCompleted());

		// delete on the collapsed footer deletes nothing
		View footer = list.getChildAt(1);
		// Position 1 is the footer's index here, so the menu item points the activity at the
		// footer row.
		tasks.onContextItemSelected(delete(footer, 1));
		assertTrue(task(db, "ta1") != null);

		// the footer shows the completed task; its row opens it
		list.performItemClick(footer, 1, footer.getId());
		// The expanded footer puts a task row, one with a checkbox, at index 1 while keeping three
		// children.
		TestBackend.await(() -> list.getChildCount() == 3 && list.getChildAt(1).findViewById(R.id.cb) != null);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(tasks).getNextStartedActivity();
		assertEquals("ta1", ((Task) open.getParcelableExtra("bellatro.intent.extra.TASK_DATA")).id);

		// and its context menu's delete removes it, here and on the server
		tasks.onContextItemSelected(delete(list.getChildAt(1), 1));
		TestBackend.await(() -> task(db, "ta1") == null);
		// The local query and the server's reply must both be down to ta2 only.
		assertEquals("[ta2]", ids(new BizScene(main).queryTask("bz2")));
		assertEquals("[ta2]", ids(TestBackend.call("u1002", "businessTask/syncData", "{}")));
	}

	/** The context menu's delete, pressed on the row at this list position. */
	private static RoboMenuItem delete(View row, int position) {
		// getMenuInfo is overridden because the activity reads the pressed row and its position
		// from the item's menu info, which a plain RoboMenuItem does not supply.
		RoboMenuItem delete = new RoboMenuItem(R.id.delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The position is also passed as the row id.
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		};
		delete.setGroupId(101); // the group TaskActivity gives its menu
		return delete;
	}

	/** The ids of the tasks, or of the task rows in a sync reply. */
	private static String ids(Object tasks) {
		List<String> ids = new ArrayList<String>();
		// A String is taken as a sync reply, and its ids come from data.downloadInsert. Anything
		// else is cast unchecked to a list of tasks.
		if (tasks instanceof String) {
			for (JsonElement e : JsonParser.parseString((String) tasks).getAsJsonObject().getAsJsonObject("data")
					.getAsJsonArray("downloadInsert")) {
				ids.add(e.getAsJsonObject().get("id").getAsString());
			}
		} else {
			for (Task t : (List<Task>) tasks) {
				ids.add(t.id);
			}
		}
		// Only ta1 and ta2 are kept, in their original order, so other tasks do not change the
		// result: for example, [x, ta2, y] gives "[ta2]".
		ids.retainAll(Arrays.asList("ta1", "ta2"));
		return ids.toString();
	}

	private static Task task(DatabaseHelper db, String id) {
		try {
			// ORMLite's queryForId gives null for an id with no row, which is what the deletion
			// checks rely on.
			return db.getDAO(Task.class).queryForId(id);
		} catch (java.sql.SQLException e) {
			// The checked SQLException becomes a test failure, so callers of this helper need no
			// throws clause.
			throw new AssertionError(e);
		}
	}
}
