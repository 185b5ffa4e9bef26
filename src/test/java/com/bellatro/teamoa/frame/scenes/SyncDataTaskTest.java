package com.bellatro.teamoa.frame.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.ui.TaskEditActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTaskTest {

	private Intent mMain;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
		mMain = TestBackend.login("13800000002", "123456");
	}

	/** Starts the main frame and waits for its sync to finish. */
	private void startAndSync() {
		int toasts = ShadowToast.shownToastCount();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mMain).setup();
		main.windowFocusChanged(true);
		String done = main.get().getString(R.string.sync_success);
		TestBackend.await(() -> ShadowToast.shownToastCount() > toasts && done.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void taskTimesKeptThroughSyncRoundTrip() throws Exception {
		startAndSync();
		TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.task_biz_desc_edit)).setText("回访客户");
		edit.findViewById(R.id.header_right_view).performClick();
		Dao<Task, String> tasks = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getDAO(Task.class);
		TestBackend.await(() -> {
			try {
				return tasks.queryForEq("task_desc", "回访客户").get(0).syncState == SyncState.Synced.getRemark();
			} catch (Exception e) {
				return false;
			}
		});
		long created = tasks.queryForEq("task_desc", "回访客户").get(0).createTime;
		assertTrue(created > 0);

		// the next sync downloads the row the save call stored on the server
		startAndSync();
		assertEquals(created, tasks.queryForEq("task_desc", "回访客户").get(0).createTime);
	}
}
