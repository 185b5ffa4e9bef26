/*
 * Posts a work share with text and one picture, then checks that it comes first in the share list
 * along with its uploaded file. WorkShareActivity opens the editor for a result. The editor first
 * refuses empty text, then gets a picture through a pick result, sends, and finishes with
 * RESULT_OK. Handing that result back makes the list reload, and the stored picture is fetched
 * from the test server's files path.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.schedule.scenes.WorkShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class EditWorkShareActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void shareWithPictureIsSentAndListed() throws Exception {
		MainActivity main = TestBackend.syncedMain("13800000001").get();
		WorkShareActivity shares = Robolectric.buildActivity(WorkShareActivity.class,
				new Intent(main, WorkShareActivity.class)).setup().get();
		shares.getRightButtonView().performClick();
		Intent editIntent = shadowOf(shares).getNextStartedActivityForResult().intent;
		EditWorkShareActivity edit = Robolectric.buildActivity(EditWorkShareActivity.class, editIntent).setup().get();

		// Sending with no text is refused with a toast, and the editor stays open.
		edit.getRightButtonView().performClick();
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// The nanoTime suffix tells this share apart from shares left by other runs.
		String text = "今天拜访了三家客户 " + System.nanoTime();
		((EditText) edit.findViewById(R.id.ed_share)).setText(text);
		edit.findViewById(R.id.img_add).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A small 8 by 8 PNG in the cache dir is returned as the picked image through a file URI.
		File picture = new File(edit.getCacheDir(), "visit.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		edit.getRightButtonView().performClick();
		TestBackend.await(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// the list reloads on the result and shows the share with its stored picture
		shadowOf(shares).receiveResult(editIntent, Activity.RESULT_OK, null);
		// The newest share is expected at position 0, so the wait checks both that the list has
		// items and that the first one has this text.
		TestBackend.await(() -> shares.adapter.getCount() > 0 && text.equals(shares.adapter.getItem(0).content));
		WorkShareInfo share = shares.adapter.getItem(0);
		assertEquals("u1001", share.uid);
		assertEquals("张伟", share.userName);
		// Exactly one picture name is stored for the share.
		assertEquals(1, share.picUrls.length);
		// The server address comes from the teamoa.server system property; the picUrls name is
		// appended under files/, and a non-empty body shows the upload reached the server.
		try (InputStream in = new URL(System.getProperty("teamoa.server") + "files/" + share.picUrls[0]).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}
}
