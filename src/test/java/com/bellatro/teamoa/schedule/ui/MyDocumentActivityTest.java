/*
 * Checks that a training document synced for the first test user is listed last in
 * MyDocumentActivity, and that clicking it opens WebContentActivity on the document's file URL
 * with the document name as title.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.frame.WebContentActivity;
import com.bellatro.teamoa.net.request.BaseProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDocumentActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void syncedTrainingDocumentIsListedAndOpens() {
		MainActivity main = TestBackend.syncedMain("13800000001").get();
		MyDocumentActivity documents = Robolectric.buildActivity(MyDocumentActivity.class,
				new Intent(main, MyDocumentActivity.class)).setup().get();
		ListView list = (ListView) documents.findViewById(android.R.id.list);
		// The document is expected in the last row, so its position is the count minus one.
		int position = list.getAdapter().getCount() - 1;
		assertTrue(list.getAdapter().getItem(position).toString().startsWith("新员工销售培训\n培训文档  pdf"));

		// The click is checked only through the intent it starts, which carries the URL and the
		// title as extras.
		list.performItemClick(null, position, position);
		Intent web = shadowOf(documents).getNextStartedActivity();
		assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
		// The URL must be the base word URL joined directly to the file name, with nothing
		// inserted between them.
		assertEquals(BaseProxy.BASE_WORD_URL + "traindoc_t1.pdf", web.getStringExtra(JTIntent.EXTRA_WEB_VIEW_URL));
		assertEquals("新员工销售培训", web.getStringExtra(WebContentActivity.EXTRA_LABEL_TITLE));
	}
}
