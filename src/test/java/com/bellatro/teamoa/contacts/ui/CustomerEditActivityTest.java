/*
 * Drives the customer edit screen end to end and checks that the photo taken for a new customer
 * reaches the file host unchanged. A synced main screen supplies the dynamic form. Each form row
 * is filled from a map by field name, and the photo row opens the picker dialog. The camera and
 * crop results are then fed back by hand before saving. The test polls the local customer store
 * until the saved row has an avatar path, downloads that path from the host and compares the bytes
 * with the same bitmap compressed as JPEG at quality 99.
 */
package com.bellatro.teamoa.contacts.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerEditActivityTest {

	@Before
	public void setUp() throws Exception {
		// The backend is started and given VIP before each test; the synced main screen below
		// relies on both.
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void customerPhotoUploadedToFileHost() throws Exception {
		// the first sync brings the customer form
		ActivityController<MainActivity> main = TestBackend.syncedMain("13800000002");

		Intent intent = new Intent(main.get(), CustomerEditActivity.class);
		intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
		intent.putExtra("bellatro.intent.action.IS_DEIT", true);
		CustomerEditActivity edit = Robolectric.buildActivity(CustomerEditActivity.class, intent).setup().get();
		ViewGroup rows = edit.findViewById(R.id.content_ll);
		Map<String, String> values = Map.of("chName", "周杰", "mobilephone", "13900000008", "company", "晨光贸易",
				"email1", "zhou@example.com", "companyaddress", "人民路1号", "level", "A级", "note", "老客户");
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row carries its form definition and its view holder as view tags; a row without
			// the form tag would fail at the getType call.
			DynaForm form = (DynaForm) rows.getChildAt(i).getTag(R.id.tag_dyn_form);
			ItemViewCreateFactory.ViewHolder holder = (ItemViewCreateFactory.ViewHolder) rows.getChildAt(i).getTag(R.id.tag_view_holder);
			// Type -1 marks the photo row, and clicking its avatar is what shows the dialog read
			// below; other rows get text only if they have a value field, and a field name absent
			// from the map gives null.
			if (form.getType() == -1) {
				holder.avatarImage.performClick();
			} else if (holder.ValueEt != null) {
				holder.ValueEt.setText(values.get(form.getFieldName()));
			}
		}
		// camera, then crop
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		// The first result answers the camera with no data; the second answers the crop the screen
		// starts next and carries a 150x150 bitmap under "data".
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		edit.findViewById(R.id.header_right_view).performClick();

		ContactsScene scene = ContactsScene.getInstance(edit);
		String[] byPhone = {"u1002", "13900000008"};
		// The save and the upload are awaited rather than assumed: the test polls until a customer
		// is found by user id and phone and also has an avatar path.
		TestBackend.await(() -> !scene.queryCustomersByPhoneNum(byPhone).isEmpty() && scene.queryCustomersByPhoneNum(byPhone).get(0).getAvatarurl() != null);
		Customer saved = scene.queryCustomersByPhoneNum(byPhone).get(0);
		assertEquals("周杰", saved.chineseName);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The expected bytes match only if the app compresses the crop result the same way, as
		// JPEG at quality 99.
		photo.compress(Bitmap.CompressFormat.JPEG, 99, sent);
		try (InputStream in = new URL(QiniuUploadHelper.QINIU_URL + saved.getAvatarurl()).openStream()) {
			assertArrayEquals(sent.toByteArray(), in.readAllBytes());
		}
	}
}
