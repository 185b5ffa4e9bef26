/*
 * Checks a colleague's share page reached from the share list. A share with one picture, saved as
 * u1002, is synced to the first user, whose click on the author's name opens
 * OtherWorkShareActivity for u1002. There the title carries the colleague's name, every row
 * belongs to that colleague, the picture opens the viewer, and a comment sent from the dialog is
 * added to the newest share. A page for u1003, who has no shares, shows the second empty view.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.schedule.scenes.WorkShareInfo;
import com.bellatro.teamoa.views.imagescan.PictureViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherWorkShareActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void colleaguesSharesWithPictureAndComment() throws Exception {
		TestBackend.call("u1002", "workShare/save", "{\"uid\":\"u1002\",\"userName\":\"李娜\",\"content\":\"展会照片\","
				+ "\"picUrls\":[\"expo.png\"],\"createTime\":" + System.currentTimeMillis() + "}");
		MainActivity main = TestBackend.syncedMain("13800000001").get();
		WorkShareActivity shares = Robolectric.buildActivity(WorkShareActivity.class,
				new Intent(main, WorkShareActivity.class)).setup().get();
		// The list fills after a request, so the first row is built only once the adapter has
		// items.
		TestBackend.await(() -> shares.adapter.getCount() > 0);
		shares.adapter.getView(0, null, null).findViewById(R.id.user_name).performClick();
		Intent intent = shadowOf(shares).getNextStartedActivity();
		// The started intent carries the author's uid, the extra the share page reads.
		assertEquals("u1002", intent.getStringExtra(OtherWorkShareActivity.EXTRA_ID));

		OtherWorkShareActivity other = Robolectric.buildActivity(OtherWorkShareActivity.class, intent).setup().get();
		// More than one row is awaited, so the page holds the share saved above plus at least one
		// other by the same user.
		TestBackend.await(() -> other.adapter.getCount() > 1);
		assertEquals("李娜的分享", other.getTitleView().getText().toString());
		for (int i = 0; i < other.adapter.getCount(); i++) {
			assertEquals("u1002", other.adapter.getItem(i).uid);
		}
		// the newest share first, its picture opens the viewer
		View newest = other.adapter.getView(0, null, null);
		newest.findViewById(R.id.imgContent).performClick();
		assertEquals(PictureViewActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		newest.findViewById(R.id.btn_comment).performClick();
		// Both calls read the latest dialog, which is the comment dialog opened by the click
		// above.
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.input_comment).setText("拍得好");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		WorkShareInfo share = other.adapter.getItem(0);
		// The share object is read once, so the wait follows that same object until its comment
		// list holds the sent comment.
		TestBackend.await(() -> share.mList.size() == 1);
		assertEquals("张伟", share.mList.get(0).fromUserName);
		assertEquals("拍得好", share.mList.get(0).commentContent);

		// a colleague without shares: the chosen-member empty view
		OtherWorkShareActivity none = Robolectric.buildActivity(OtherWorkShareActivity.class,
				new Intent(main, OtherWorkShareActivity.class).putExtra(OtherWorkShareActivity.EXTRA_ID, "u1003")).setup().get();
		// isShown is true only if the view and all its parents are visible, so this waits until
		// the empty view is really on screen.
		TestBackend.await(() -> none.findViewById(R.id.ln_empty_2).isShown());
		assertEquals("王强的分享", none.getTitleView().getText().toString());
	}
}
