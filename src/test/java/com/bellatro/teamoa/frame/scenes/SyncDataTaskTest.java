/*
 * Exercises the main frame's sync against TestBackend's server. A business card saved in the
 * editor must have its picture uploaded and must keep its local fields when a server-side change
 * is synced back. A task's creation time must survive a save and a later download. setUp logs in
 * once and keeps the resulting main intent, which each startAndSync reuses.
 */
package com.bellatro.teamoa.frame.scenes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.task.ui.TaskEditActivity;
import com.bellatro.teamoa.utils.ImageManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTaskTest {

	/**
	 * Intent returned by the login in setUp, so every startAndSync runs the main frame as the same
	 * account.
	 */
	private Intent mMain;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
		mMain = TestBackend.login("13800000002", "123456");
	}

	/** Starts the main frame and waits for its sync to finish. */
	private void startAndSync() {
		TestBackend.sync(mMain);
	}

	@Test
	public void cardPictureUploadedBySync() throws Exception {
		startAndSync();
		// a recognised card as MainActivity hands it to the editor, its picture where the camera put it
		BizCard card = new BizCard();
		card.id = "card1";
		card.uid = "u1002";
		card.setMobilePhone("13900000009");
		byte[] picture = "名片图片".getBytes("UTF-8");
		// Writes the bytes to the path ImageManager gives for this card's photo, so the saved card
		// has a picture file for the sync to upload.
		Files.write(Paths.get(ImageManager.getPhotoPath(RuntimeEnvironment.getApplication(), "businessCard", "u1002", "card1")), picture);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BizcardEditActivity.class);
		intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", card);
		BizcardEditActivity edit = Robolectric.buildActivity(BizcardEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.bizcard_chName_edit)).setText("陈晨");
		((EditText) edit.findViewById(R.id.bizcard_company_edit)).setText("晨光贸易");
		((EditText) edit.findViewById(R.id.bizcard_company_website_edit)).setText("fengji.cn");
		// The header's right view saves the card, and the activity finishing shows the save was
		// accepted.
		edit.findViewById(R.id.header_right_view).performClick();
		assertTrue(edit.isFinishing());

		// The picture key can be set after the sync call returns, so the card is polled until its
		// key appears. Query errors count as not yet.
		startAndSync();
		Dao<BizCard, String> cards = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getDAO(BizCard.class);
		TestBackend.await(() -> {
			try {
				return cards.queryForId("card1").getCardPic() != null;
			} catch (Exception e) {
				return false;
			}
		});
		// Fetches the uploaded file from the storage URL plus the stored key and compares it byte
		// for byte with what was written.
		try (InputStream in = new URL(QiniuUploadHelper.QINIU_URL + cards.queryForId("card1").getCardPic()).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		// its job changed on the owner's other phone: back on this one, the card the sync brings down keeps its website
		TestBackend.call("u1002", "businesscard/update", "{\"id\": \"card1\", \"job\": \"经理\"}");
		// A fresh login gives a new main intent, and its sync brings down the card changed on the
		// server.
		TestBackend.sync(TestBackend.login("13800000002", "123456"));
		assertEquals("经理", cards.queryForId("card1").getJob());
		assertEquals("fengji.cn", cards.queryForId("card1").getCompanyWebsite());
	}

	@Test
	public void taskTimesKeptThroughSyncRoundTrip() throws Exception {
		startAndSync();
		TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.task_biz_desc_edit)).setText("回访客户");
		edit.findViewById(R.id.header_right_view).performClick();
		// Waits until the task exists locally and is marked synced, so the createTime read next is
		// the one the server accepted.
		TestBackend.await(() -> visitTask() != null && visitTask().syncState == SyncState.Synced.getRemark());
		long created = visitTask().createTime;
		assertTrue(created > 0);

		// the next sync downloads the row the save call stored on the server
		startAndSync();
		assertEquals(created, visitTask().createTime);
	}

	/**
	 * Looks the task up by its description and returns null when it is absent. Because it
	 * re-queries each time, it can be polled inside await.
	 */
	private static Task visitTask() {
		return TaskScene.getInstance(RuntimeEnvironment.getApplication()).queryAllTasks().stream()
				.filter(task -> "回访客户".equals(task.getTaskDesc())).findFirst().orElse(null);
	}
}
