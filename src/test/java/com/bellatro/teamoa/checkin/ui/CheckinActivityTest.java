/*
 * Tests CheckinActivity against the stub backend and the local ORMLite CheckinInfo table, which
 * setUp empties. openWithAddress builds the screen and answers its address input screen with a
 * typed address. The tests then press the check-in button and check the toast, whether the screen
 * finishes and how many rows are stored. The photo test also writes the camera image and reads the
 * uploaded file back through the Qiniu URL.
 */
package com.bellatro.teamoa.checkin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckinActivityTest {

	/**
	 * DAO over the emptied table; its row count is the number of check-ins stored on this device.
	 */
	private Dao<CheckinInfo, String> mCheckins;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
		DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		// a device where nobody checked in yet
		TableUtils.clearTable(db.getConnectionSource(), CheckinInfo.class);
		mCheckins = db.getDAO(CheckinInfo.class);
	}

	/** Opens the check-in screen with an address typed on the input screen. */
	private CheckinActivity openWithAddress() {
		CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class).setup().get();
		checkin.findViewById(R.id.inputAddress).performClick();
		// The address screen is never built. Its intent is answered with RESULT_OK and the address
		// under the check-in data extra, as that screen would return it.
		Intent input = shadowOf(checkin).getNextStartedActivity();
		shadowOf(checkin).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("bellatro.intent.extra.CHECKIN_DATA", "人民路1号"));
		return checkin;
	}

	@Test
	public void secondCheckinWithinHalfAnHourRefused() throws Exception {
		TestBackend.login("13800000003", "123456");
		CheckinActivity first = openWithAddress();
		// Without a photo the check-in finishes the activity before performClick returns, so no
		// wait is needed.
		first.findViewById(R.id.checkinBtn).performClick();
		assertTrue(first.isFinishing());

		CheckinActivity second = openWithAddress();
		// The second check-in comes about a minute after the first and is refused with a toast.
		// The screen stays open and the table still holds one row.
		second.findViewById(R.id.checkinBtn).performClick();
		assertEquals("距上次签到仅1分钟，请稍后再签到", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		assertEquals(1, mCheckins.queryForAll().size());
	}

	@Test
	public void checkinWithPhoto() throws Exception {
		TestBackend.login("13800000002", "123456");
		CheckinActivity checkin = openWithAddress();
		checkin.findViewById(R.id.checkin_img).performClick();
		Intent camera = shadowOf(checkin).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The activity reads the photo from the camera intent's EXTRA_OUTPUT path, so an 8x8 PNG
		// is written there before RESULT_OK is returned with no data.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(checkin).receiveResult(camera, Activity.RESULT_OK, null);
		checkin.findViewById(R.id.checkinBtn).performClick();
		// With a photo, the activity finishes only after the upload, so the test polls.
		TestBackend.await(checkin::isFinishing);

		List<CheckinInfo> saved = mCheckins.queryForAll();
		assertEquals(1, saved.size());
		assertEquals("人民路1号", saved.get(0).address);
		// imageUrl is a key that is appended to QINIU_URL. A non-empty body shows the upload
		// reached the stub server.
		try (InputStream in = new URL(QiniuUploadHelper.QINIU_URL + saved.get(0).imageUrl).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}
