/*
 * Tests creating and editing businesses through BizEditActivity against TestBackend, and holds the
 * static helpers that BizDetailActivityTest imports for database lookups, saving through the scene
 * and driving screens. Each test starts from a logged-in, synced member of the seed company. The
 * helpers read the local database through the OpenHelperManager helper the app shares. pick builds
 * a started child screen by hand, lets the test act on it and feeds its result back to the caller,
 * since Robolectric records started activities without running them.
 */
package com.bellatro.teamoa.biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.ui.FragmentActivity;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.permission.ui.BizChangeChooseActivity;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.Company;

@RunWith(RobolectricTestRunner.class)
public class BizEditActivityTest {

	private Company mCompany;

	@Before
	public void setUp() throws Exception {
		// start must come first: it points the app at the server before BaseProxy loads and clears
		// an earlier VIP period.
		mCompany = TestBackend.start().company(TestBackend.COMPANY);
		TestBackend.giveVip();
		TestBackend.syncedMain("13800000001");
	}

	static DatabaseHelper db() {
		// Returns the helper that TestBackend.start registered, so these reads see the database
		// the app writes.
		return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
	}

	static Biz stored(String name) {
		try {
			List<Biz> list = db().getDAO(Biz.class).queryForEq("name", name);
			// Null when no business has that name, e.g. after a transfer removed it locally.
			return list.isEmpty() ? null : list.get(0);
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	/** The business as the business list hands it on. */
	static Biz listed(String id) {
		// Scans every business the scene lists and returns null when none has the id.
		for (Biz biz : new BizScene(RuntimeEnvironment.getApplication()).queryBizs()) {
			if (biz.id.equals(id)) {
				return biz;
			}
		}
		return null;
	}

	/** The follow records of a business as "type:content". */
	static List<String> records(String bizId) throws Exception {
		List<String> list = new ArrayList<String>();
		for (FollowRecord r : db().getDAO(FollowRecord.class).queryForEq("businessId", bizId)) {
			// The record type code comes before the colon, e.g. 1003 for the stage changes checked
			// below.
			list.add(r.getFollowType() + ":" + r.getRecordContent());
		}
		return list;
	}

	/** Creates a business of the logged-in member through the scene and waits for the server. */
	static Biz saved(Company company, String name, int state, Customer customer) throws Exception {
		Biz biz = new Biz();
		// The nano-time suffix keeps ids unique among the tests that share one server.
		biz.id = name + System.nanoTime();
		biz.setName(name);
		biz.setBizState(state);
		if (customer != null) {
			ArrayList<Customer> customers = new ArrayList<Customer>();
			customers.add(customer);
			biz.setCustomers(customers);
		}
		new BizScene(RuntimeEnvironment.getApplication()).saveBiz(biz, new HttpCallbackAdapter(),
				BizEditActivity.CreateType.CREATE_FOR_SELF);
		// Blocks until the server has the row, failing after TestBackend.await's 10 seconds.
		TestBackend.await(() -> company.row("biz", biz.id) != null);
		return biz;
	}

	/** Clicks the view, runs the screen it started, lets choose act there and hands its result back. */
	static void pick(Activity from, View view, Consumer<Activity> choose) {
		view.performClick();
		// Takes the request the click made for a result; if the click started nothing that way,
		// this throws a NullPointerException.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		Activity child = Robolectric.buildActivity(classOf(started), started).setup().get();
		choose.accept(child);
		// Delivers the child's result code and intent as if it had finished, which runs the
		// caller's onActivityResult.
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks row i of the screen's list. */
	static void clickRow(Activity screen, int listId, int i) {
		ListView list = (ListView) screen.findViewById(listId);
		// Lays out the adapter's rows so getChildAt(i) is not null; i is passed as both position
		// and id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(i), i, i);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The edit row whose hint asks for the label. */
	static EditText row(Activity edit, String hint) {
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.content_ll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Searches each row's touchable views, so nested EditTexts are found; the first whose
			// hint equals the text wins, and if none matches the test fails with the hint as the
			// message.
			for (View v : rows.getChildAt(i).getTouchables()) {
				if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
					return (EditText) v;
				}
			}
		}
		throw new AssertionError(hint);
	}

	@Test
	public void createFromTheListKeepsProductsUntilSaved() throws Exception {
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("fragment_type", 8)).setup().get();
		// The list header's right button opens the new-business screen.
		list.findViewById(R.id.header_right_view).performClick();
		BizEditActivity edit = Robolectric.buildActivity(BizEditActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Saving with an empty name only shows the required-name toast.
		edit.findViewById(R.id.header_right_view).performClick();
		assertEquals("商机名称不能为空", ShadowToast.getTextOfLatestToast());

		row(edit, "请输入商机名称").setText("新建商机");
		row(edit, "请输入商机金额").setText("5000");
		// Row 2 of the stage list; the saved state 3 below shows the stage code is the row index
		// plus one.
		pick(edit, row(edit, "请选择销售阶段"), status -> clickRow(status, android.R.id.list, 2));
		// The count before and after the product pick shows that picking does not store the
		// business.
		long before = db().getDAO(Biz.class).countOf();
		// The clickable product row sits two levels above its text field.
		pick(edit, (View) edit.findViewById(R.id.textproduct_value_et).getParent().getParent(), products -> {
			ListView rows = (ListView) products.findViewById(R.id.products);
			shadowOf(rows).populateItems();
			rows.getChildAt(0).findViewById(R.id.product_check).performClick();
			products.findViewById(R.id.header_right_view).performClick();
		});
		assertEquals(before, db().getDAO(Biz.class).countOf());

		edit.findViewById(R.id.header_right_view).performClick();
		Biz biz = stored("新建商机");
		assertEquals(3, biz.getBizState());
		assertEquals("5000", biz.getPrice());
		TestBackend.await(() -> mCompany.row("biz", biz.id) != null);
		JsonObject sent = mCompany.row("biz", biz.id);
		assertEquals("p1", sent.get("productIds").getAsString());
		assertEquals("u1001", sent.get("uid").getAsString());
		// Creation writes exactly one follow record, of type 1008.
		assertEquals(1, records(biz.id).size());
		assertTrue(records(biz.id).get(0).startsWith("1008:"));
	}

	@Test
	public void editRecordsStateChangeAndTransferMovesTheCustomer() throws Exception {
		Customer customer = new Customer();
		customer.id = "c" + System.nanoTime();
		customer.chineseName = "转移客户";
		customer.uid = "u1001";
		customer.syncState = SyncState.Add.getRemark();
		ContactsScene.getInstance(RuntimeEnvironment.getApplication()).saveCustomer(customer, true, new HttpCallbackAdapter());
		TestBackend.await(() -> mCompany.row("customer", customer.id) != null);
		Biz biz = saved(mCompany, "待编辑商机", 1, customer);

		BizEditActivity edit = Robolectric.buildActivity(BizEditActivity.class,
				new Intent().putExtra("bellatro.intent.extra.BIZ_DATA", listed(biz.id))).setup().get();
		// Row 3 gives state 4; the recorded change names ids 0 and 3, one below the old and new
		// stage codes.
		pick(edit, row(edit, "请选择销售阶段"), status -> clickRow(status, android.R.id.list, 3));
		edit.findViewById(R.id.header_right_view).performClick();
		assertEquals(4, stored("待编辑商机").getBizState());
		assertEquals("[1003:{\"destId\":3,\"sourceId\":0,\"sourceName\":\"初步接洽\",\"destName\":\"商务谈判\"}]",
				records(biz.id).toString());

		// a business saved without a stage gets its first one recorded from no stage
		Biz unstaged = saved(mCompany, "无阶段商机", 0, null);
		edit = Robolectric.buildActivity(BizEditActivity.class,
				new Intent().putExtra("bellatro.intent.extra.BIZ_DATA", listed(unstaged.id))).setup().get();
		pick(edit, row(edit, "请选择销售阶段"), status -> clickRow(status, android.R.id.list, 1));
		edit.findViewById(R.id.header_right_view).performClick();
		// Stage 0 gives source id -1 and an empty source name; row 1 gives dest id 1, i.e. stage
		// 2.
		assertEquals("[1003:{\"destId\":1,\"sourceId\":-1,\"sourceName\":\"\",\"destName\":\"需求确认\"}]",
				records(unstaged.id).toString());

		edit = Robolectric.buildActivity(BizEditActivity.class,
				new Intent().putExtra("bellatro.intent.extra.BIZ_DATA", listed(biz.id))).setup().get();
		row(edit, "请选择负责人").performClick();
		Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
		// the admin's picker offers the departments his data permission names beside himself
		BizChangeChooseActivity picker = Robolectric.buildActivity(BizChangeChooseActivity.class, chooser).setup().get();
		assertEquals(4, ((ListView) picker.findViewById(R.id.item_lv)).getAdapter().getCount());
		ArrayList<Member> chosen = new ArrayList<Member>();
		chosen.add(ContactsScene.getInstance(edit).queryMemberById("u1002"));
		// The chooser's result is delivered directly instead of driving its screen, naming u1002
		// as the new owner.
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_member_array", chosen));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the confirmation posted before the screen is saved.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.header_right_view).performClick();
		// The business leaves the local database once it belongs to another member, and on the
		// server both it and its customer move to u1002.
		TestBackend.await(() -> stored("待编辑商机") == null);
		assertEquals("u1002", mCompany.row("biz", biz.id).get("uid").getAsString());
		assertEquals("u1002", mCompany.row("customer", customer.id).get("uid").getAsString());
		// The transfer adds a second follow record, of type 1002, naming the new owner.
		assertEquals("1002:{\"destId\":\"u1002\",\"destName\":\"李娜\"}", records(biz.id).get(1));
	}
}
