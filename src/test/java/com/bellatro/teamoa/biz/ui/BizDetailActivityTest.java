/*
 * Drives BizDetailActivity against TestBackend with a logged-in, synced member of the seed
 * company. Each test saves a business through BizEditActivityTest.saved and opens the detail
 * screen with that business as the list would pass it. It then acts on the screen and checks both
 * the local database and the rows the server received. The borrowed pick and clickRow helpers run
 * child picker screens by hand and feed their results back.
 */
package com.bellatro.teamoa.biz.ui;

import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.clickRow;
import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.db;
import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.listed;
import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.pick;
import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.frame.scenes.SyncDataTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Company;

@RunWith(RobolectricTestRunner.class)
public class BizDetailActivityTest {

	private Company mCompany;
	private ActivityController<MainActivity> mMain;

	@Before
	public void setUp() throws Exception {
		// start must come first: it points the app at the server before BaseProxy loads and clears
		// the VIP period an earlier test gave.
		mCompany = TestBackend.start().company(TestBackend.COMPANY);
		TestBackend.giveVip();
		// The login and first sync finish before any screen is opened; mMain is kept so a test can
		// start a sync from MainActivity.
		mMain = TestBackend.syncedMain("13800000001");
	}

	/** The detail screen as the business list opens it. */
	private BizDetailActivity detail(Biz biz) {
		// listed re-reads the business through BizScene.queryBizs, so the screen gets the stored
		// record rather than the object the test built.
		return Robolectric.buildActivity(BizDetailActivity.class,
				new Intent().putExtra("bellatro.intent.extra.BIZ_DATA", listed(biz.id))).setup().get();
	}

	/** The titles of the form rows under the fixed header. */
	private static List<String> rowTitles(BizDetailActivity detail) {
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_ctm_container);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row without a title view, such as the divider, gives null here and is skipped.
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.txt_bizform_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void stateAndProductsPickedInTheDetailAreSaved() throws Exception {
		Biz biz = saved(mCompany, "详情商机", 1, null);
		BizDetailActivity detail = detail(biz);
		// the divider row is no labelled row
		assertEquals("[所属客户, 负责人, 产品, 市场活动, 商机来源, 预计成交日期]", rowTitles(detail).toString());

		// Row index 4 of the state list is stage code 5; the local record changes at once, while
		// the server row is polled below because the upload runs asynchronously.
		pick(detail, detail.findViewById(R.id.ll_biz_status), status -> clickRow(status, android.R.id.list, 4));
		assertEquals("5,合同签订", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(5, listed(biz.id).getBizState());
		TestBackend.await(() -> "5".equals(mCompany.row("biz", biz.id).get("bizstateId").getAsString()));

		View productRow = detail.findViewById(R.id.ln_biz_product);
		pick(detail, productRow, products -> {
			ListView rows = (ListView) products.findViewById(R.id.products);
			// populateItems lays out the adapter's rows so getChildAt can return row 1, the second
			// product, whose id reaches the server as p2.
			shadowOf(rows).populateItems();
			rows.getChildAt(1).findViewById(R.id.product_check).performClick();
			// The header's right button confirms the choice and sets the result that pick hands
			// back to the detail screen.
			products.findViewById(R.id.header_right_view).performClick();
		});
		TestBackend.await(() -> "p2".equals(mCompany.row("biz", biz.id).get("productIds").getAsString()));
		assertEquals("销售管理软件企业版", listed(biz.id).getProducts().get(0).getName());
		TextView shown = (TextView) detail.findViewById(R.id.ln_biz_product).findViewById(R.id.product_name_tv);
		assertEquals("销售管理软件企业版", shown.getText().toString());
	}

	@Test
	public void quickNoteAndOfflineEditReachTheServerBySync() throws Exception {
		Biz biz = saved(mCompany, "跟进商机", 2, null);
		BizDetailActivity detail = detail(biz);
		EditText note = (EditText) detail.findViewById(R.id.et_quick_record);
		// Focus is set on the note before Enter is dispatched, so code that reads the activity's
		// current focus finds the note field.
		shadowOf(detail).setCurrentFocus(note);
		note.setText("电话沟通了报价");
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		FollowRecord stored = db().getDAO(FollowRecord.class).queryForEq("businessId", biz.id).get(0);
		assertEquals("电话沟通了报价", stored.getRecordContent());
		// u1001 is the uid of the member logged in as 13800000001, as the uid checks in these
		// tests show.
		assertEquals("u1001", stored.uid);
		// the records show under a heading, not under "no records"
		LinearLayout heading = (LinearLayout) detail.findViewById(R.id.is_emty);
		assertEquals(View.VISIBLE, heading.getVisibility());
		assertEquals("跟进记录", ((TextView) heading.getChildAt(0)).getText().toString());

		// as if neither reached the server: the sync sends them and keeps the edit
		Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("syncState", SyncState.Update.getRemark());
		// Marking the business as updated, and re-creating the record below with state Add, makes
		// both look unsent, so the sync must push them.
		new BizScene(detail).updateBizColumnsById(columns, biz.id);
		// Deleting and then creating stores the record anew with its changed syncState.
		db().getDAO(FollowRecord.class).delete(stored);
		stored.syncState = SyncState.Add.getRemark();
		db().getDAO(FollowRecord.class).create(stored);
		// Starts a full sync from the MainActivity kept from setUp.
		new SyncDataTask(mMain.get()).execute();
		// Done when the business is back to Synced and the server holds the follow record; the
		// name check after it shows the sync kept the local values.
		TestBackend.await(() -> listed(biz.id).syncState == SyncState.Synced.getRemark()
				&& mCompany.row("followrecord", stored.id) != null);
		assertEquals("跟进商机", listed(biz.id).getName());
		BizScene scene = new BizScene(detail);
		// The record is queried again on each poll until the sync marks it Synced.
		TestBackend.await(() -> scene.queryFollowRecordByBusinessId(biz.id).get(0).syncState == SyncState.Synced.getRemark());
	}

	@Test
	public void remarkRowEditsTheRemark() throws Exception {
		Biz biz = saved(mCompany, "备注商机", 1, null);
		BizDetailActivity detail = detail(biz);
		detail.findViewById(R.id.ll_biz_remark).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		// No remark exists yet, so the first click opens the editor without remark data.
		assertNull(started.getParcelableExtra(BizRemarkEditActivity.EXTRA_BIZ_REMARK_DATA));
		BizRemarkEditActivity edit = Robolectric.buildActivity(BizRemarkEditActivity.class, started).setup().get();
		((EditText) edit.findViewById(R.id.biz_remark_content)).setText("客户要求月底前报价");
		// Saving finishes the editor at once; the server row is awaited below.
		edit.findViewById(R.id.header_right_view).performClick();
		assertTrue(edit.isFinishing());
		List<BizRemark> remarks = new BizScene(detail).queryBizRemarksByBizId(biz.id);
		TestBackend.await(() -> mCompany.row("remark", remarks.get(0).id) != null);
		assertEquals("客户要求月底前报价", mCompany.row("remark", remarks.get(0).id).get("remarkContent").getAsString());

		detail.findViewById(R.id.ll_biz_remark).performClick();
		// After a remark is stored, the same click passes that remark to the editor.
		BizRemark again = shadowOf(detail).getNextStartedActivity().getParcelableExtra(BizRemarkEditActivity.EXTRA_BIZ_REMARK_DATA);
		assertEquals(remarks.get(0).id, again.id);
		assertFalse(again.getRemark().isEmpty());
	}
}
