/*
 * One end-to-end test of viewing a colleague's business. The first account creates a business
 * owned by u1002, with a product, a task and a remark, and waits until the stub server holds all
 * three. It then walks from u1002's profile to OtherBizActivity, BizDetailActivity and the remark
 * list, building each screen from the intent the previous one started. Along the way it checks the
 * product name, the task count and the business id that each detail section passes on.
 */
package com.bellatro.teamoa.biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.ui.ContactProfileActivity;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.scenes.ProductScene;
import com.bellatro.teamoa.product.ui.ProductsActivity;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.task.ui.OrtherTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.Company;

@RunWith(RobolectricTestRunner.class)
public class OtherBizActivityTest {

	/**
	 * The stub server's company, polled for the business, task and remark rows.
	 */
	private Company mCompany;

	@Before
	public void setUp() throws Exception {
		mCompany = TestBackend.start().company(TestBackend.COMPANY);
		TestBackend.giveVip();
	}

	@Test
	public void colleaguesBusinessShowsProductsTasksAndRemarks() throws Exception {
		// 张伟 creates a business for 李娜, with a product, a task and a remark
		TestBackend.syncedMain("13800000001");
		Biz biz = new Biz();
		biz.id = "b" + System.nanoTime();
		// The business is owned by u1002 and saved with CREATE_FOR_OTHER, so it belongs to that
		// colleague, not to the logged-in account.
		biz.uid = "u1002";
		biz.setName("同事商机");
		biz.setBizState(2);
		List<Product> products = new ArrayList<Product>();
		// Of the locally stored products, only p3 is attached, with size 4; the detail screen must
		// show its name.
		for (Product p : new ProductScene(RuntimeEnvironment.getApplication()).queryProducts()) {
			if (p.id.equals("p3")) {
				p.setSize(4);
				products.add(p);
			}
		}
		biz.setProducts(products);
		BizScene scene = new BizScene(RuntimeEnvironment.getApplication());
		scene.saveBiz(biz, new HttpCallbackAdapter(), BizEditActivity.CreateType.CREATE_FOR_OTHER);
		Task task = new Task();
		task.id = "t" + System.nanoTime();
		task.setTaskDesc("上门演示");
		task.setRelatedBiz(biz);
		TaskScene.getInstance(RuntimeEnvironment.getApplication()).saveTask(task, new HttpCallbackAdapter(), true);
		BizRemark remark = new BizRemark();
		remark.id = "r" + System.nanoTime();
		remark.uid = "u1002";
		remark.setBiz(biz);
		remark.setRemark("需要先试用一个月");
		scene.saveBizRemark(remark, new HttpCallbackAdapter(), true);
		// The three saves report to callbacks that do nothing, so the test polls the server until
		// all three rows exist before opening any screen.
		TestBackend.await(() -> mCompany.row("biz", biz.id) != null && mCompany.row("task", task.id) != null
				&& mCompany.row("remark", remark.id) != null);

		// The profile receives the member that the local contacts store returns for u1002; its
		// business row starts OtherBizActivity.
		ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class, new Intent().putExtra(
				JTIntent.EXTRA_CONTACT_DATA, ContactsScene.getInstance(RuntimeEnvironment.getApplication()).queryMemberById("u1002")))
				.setup().get();
		profile.findViewById(R.id.biz_layout).performClick();
		OtherBizActivity others = Robolectric.buildActivity(OtherBizActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		// getWrappedList gives the plain ListView inside the sticky-header list, whose positions
		// match item clicks.
		ListView rows = ((StickyListHeadersListView) others.findViewById(R.id.bizs_list)).getWrappedList();
		// The list loads asynchronously. populateItems then lays out child views, so getChildAt
		// returns a real row.
		TestBackend.await(() -> rows.getAdapter().getCount() > 0);
		shadowOf(rows).populateItems();
		int position = 0;
		// A linear scan by equals with no bound; if the business is missing, the adapter's getItem
		// fails past the end instead of the loop stopping.
		while (!biz.equals(rows.getAdapter().getItem(position))) {
			position++;
		}
		rows.performItemClick(rows.getChildAt(position), position, position);

		Intent started = shadowOf(others).getNextStartedActivity();
		BizDetailActivity detail = Robolectric.buildActivity(BizDetailActivity.class, started).setup().get();
		TextView product = (TextView) detail.findViewById(R.id.ln_biz_product).findViewById(R.id.product_name_tv);
		assertEquals("实施服务", product.getText().toString());
		// "1" counts the single task linked to the business.
		assertEquals("1", ((TextView) detail.findViewById(R.id.biz_task_count)).getText().toString());
		// Each tap starts a screen whose extra carries the business id. Reading the next started
		// intent right after each tap keeps earlier intents out of later checks.
		detail.findViewById(R.id.task_count_container).performClick();
		assertEquals(biz.id, shadowOf(detail).getNextStartedActivity().getStringExtra(OrtherTaskActivity.EXTRA_BIZ_ID));
		detail.findViewById(R.id.ln_biz_product).performClick();
		assertEquals(biz.id, shadowOf(detail).getNextStartedActivity().getStringExtra(ProductsActivity.EXTRA_BIZ_ID));
		detail.findViewById(R.id.ll_biz_remark).performClick();
		OrtherBizRemarkListActivity list = Robolectric.buildActivity(OrtherBizRemarkListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView remarks = (ListView) list.findViewById(R.id.remarks);
		// The remark list loads asynchronously; the wait ends when it holds exactly one remark.
		TestBackend.await(() -> remarks.getAdapter().getCount() == 1);
		assertEquals("需要先试用一个月", ((BizRemark) remarks.getAdapter().getItem(0)).getRemark());
		assertFalse(detail.isFinishing());
	}
}
