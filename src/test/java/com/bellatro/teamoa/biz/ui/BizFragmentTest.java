/*
 * Robolectric tests of the business list opened through FragmentActivity with fragment_type 8, run
 * against the TestBackend stub server. setUp starts the backend, grants VIP and builds a synced
 * MainActivity for the first test account. Each test seeds businesses with
 * BizEditActivityTest.saved and drives the list's filter, search, context-menu delete or home
 * figure. It then polls the stub Company's rows to confirm the change reached the server. shown
 * and states read the adapter's current contents, so assertions follow what the list displays
 * rather than what the database holds.
 */
package com.bellatro.teamoa.biz.ui;

import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.clickRow;
import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.pick;
import static com.bellatro.teamoa.biz.ui.BizEditActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.biz.adapter.BizAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.contacts.ui.FragmentActivity;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import stubserver.Company;

@RunWith(RobolectricTestRunner.class)
public class BizFragmentTest {

	/**
	 * The stub server's company; the tests poll its "biz" and "task" rows to see that an action
	 * has reached the backend.
	 */
	private Company mCompany;
	/**
	 * Built in setUp for every test; only the home-figure test drives its tabs.
	 */
	private ActivityController<MainActivity> mMain;

	@Before
	public void setUp() throws Exception {
		mCompany = TestBackend.start().company(TestBackend.COMPANY);
		TestBackend.giveVip();
		mMain = TestBackend.syncedMain("13800000001");
	}

	/** The businesses the list shows, in its order. */
	private static List<Biz> shown(FragmentActivity list) {
		// Reads the adapter rather than the ListView's children, so rows that are not laid out are
		// still counted, in adapter order.
		BizAdapter adapter = (BizAdapter) ((ListView) list.findViewById(R.id.bizs_list)).getAdapter();
		List<Biz> bizs = new ArrayList<Biz>();
		for (int i = 0; i < adapter.getCount(); i++) {
			bizs.add(adapter.getItem(i));
		}
		return bizs;
	}

	/**
	 * Distinct states in first-seen order. For rows with states 4, 4, 2 the result is [4, 2], so
	 * "[4]" means at least one row is shown and every shown row has state 4.
	 */
	private static List<Integer> states(List<Biz> bizs) {
		List<Integer> states = new ArrayList<Integer>();
		for (Biz biz : bizs) {
			if (!states.contains(biz.getBizState())) {
				states.add(biz.getBizState());
			}
		}
		return states;
	}

	@Test
	public void filterByStateThenATaskChangeThenDeleteTheShownBusiness() throws Exception {
		// Two businesses with states 4 and 2, so a filter on state 4 must drop the second one.
		Biz biz = saved(mCompany, "筛选谈判", 4, null);
		Biz other = saved(mCompany, "筛选前期", 2, null);
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("fragment_type", 8)).setup().get();
		// The lambda works on the filter screen: it clicks rows 0 and 4 of the state list, then
		// the header's right view, and the list is checked straight after.
		pick(list, list.findViewById(R.id.biz_shaixuan), filter -> {
			clickRow(filter, R.id.filter_by_state, 0);
			clickRow(filter, R.id.filter_by_state, 4);
			filter.findViewById(R.id.header_right_view).performClick();
		});
		assertEquals("[4]", states(shown(list)).toString());
		assertTrue(shown(list).contains(biz));

		// A task linked to the shown business, due an hour ahead (3600000 ms). Saving it must
		// leave the state filter in force, which the assertion after the wait checks.
		Task task = new Task();
		task.id = "t" + System.nanoTime();
		task.setTaskDesc("准备合同");
		task.setTaskTime(System.currentTimeMillis() + 3600000);
		task.setRelatedBiz(biz);
		TaskScene.getInstance(list).saveTask(task, new HttpCallbackAdapter(), true);
		// Waits until the stub server holds the task row before the filter is checked again.
		TestBackend.await(() -> mCompany.row("task", task.id) != null);
		assertEquals("[4]", states(shown(list)).toString());

		// Deleting the business must remove its task on the server and locally while keeping the
		// other business.
		delete(list, biz);
		TestBackend.await(() -> mCompany.row("biz", biz.id) == null);
		assertNull(mCompany.row("task", task.id));
		assertNotNull(mCompany.row("biz", other.id));
		assertTrue(TaskScene.getInstance(list).queryTasksByBizId(biz.id).isEmpty());
	}

	/** Deletes the business through the list's context menu, at the row where the list shows it. */
	private static void delete(FragmentActivity list, Biz biz) {
		// position is the index in the filtered adapter, so the menu info points at the row as it
		// is displayed.
		BizFragment fragment = (BizFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		int position = shown(list).indexOf(biz);
		// The menu item carries the delete id, group 101 and the row position, and it is passed
		// straight to the fragment without showing a menu.
		fragment.onContextItemSelected(new RoboMenuItem(R.id.delete) {
			@Override
			public int getGroupId() {
				return 101;
			}

			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// No target view; both the position and the id are the displayed index.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	@Test
	public void searchIgnoresCaseAndAfterTheKeyIsClearedDeletesTheShownRow() throws Exception {
		// Both names share state 1 and differ in case, so the lower-case key "beta" must match
		// only the second name.
		Biz alpha = saved(mCompany, "Alpha商机", 1, null);
		Biz beta = saved(mCompany, "Beta商机", 1, null);
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("fragment_type", 8)).setup().get();
		// Tapping the search entry shows the key field. Each setText filters at once, and the
		// result is asserted without waiting.
		list.findViewById(R.id.tv_search).performClick();
		EditText key = list.findViewById(R.id.address_search);
		key.setText("beta");
		assertEquals(1, shown(list).size());
		assertEquals(beta.id, shown(list).get(0).id);
		// An empty key restores the full list. The later delete then uses the first business's
		// position in the unfiltered list.
		key.setText("");
		assertTrue(shown(list).contains(alpha));
		delete(list, alpha);
		TestBackend.await(() -> mCompany.row("biz", alpha.id) == null);
		assertNotNull(mCompany.row("biz", beta.id));
	}

	@Test
	public void homeWonFigureOpensTheListOfWonBusinesses() throws Exception {
		// One business in state 6 and one in state 3; the list the figure opens must contain only
		// state 6.
		Biz won = saved(mCompany, "已成交商机", 6, null);
		saved(mCompany, "未成交商机", 3, null);
		((TabHost) mMain.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("biz");
		// Runs work posted to the main looper, so the home pages exist before their children are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// the admin's home pages his figures and his team's; his won figure opens the list
		ViewGroup pages = mMain.get().findViewById(R.id.shaped_vp);
		// Every page's closed-state figure is clicked. getNextStartedActivity then takes the
		// oldest unread started intent, which comes from the first page.
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).findViewById(R.id.llClosedState).performClick();
		}
		Intent opened = shadowOf(mMain.get()).getNextStartedActivity();
		// The intent the home started is replayed into a new list activity, so its extras alone
		// decide the filter.
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class, opened).setup().get();
		assertEquals("[6]", states(shown(list)).toString());
		assertTrue(shown(list).contains(won));
	}
}
