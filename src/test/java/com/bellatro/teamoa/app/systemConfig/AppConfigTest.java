/*
 * Checks that AppConfig returns only the current company's business states ordered by code, and
 * that setBizStates replaces what is stored. Before each test a fresh database helper is made and
 * four states are stored: three of company c1 in mixed order and one of c2. The singleton's cached
 * helper and state list are then cleared by reflection, so it reads this test's database.
 */
package com.bellatro.teamoa.app.systemConfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.SparseArray;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private AppConfig mConfig;

	@Before
	public void storeStates() throws Exception {
		Account.getAccount(mApp).setCompanyId("c1");
		// Dropping the shared helper makes getHelper create one for this test's application
		// instead of reusing an earlier test's.
		OpenHelperManager.setHelper(null);
		Dao<BizState, String> dao = OpenHelperManager.getHelper(mApp, DatabaseHelper.class).getDAO(BizState.class);
		dao.create(state("s3", "c1", 3));
		dao.create(state("s1", "c1", 1));
		// o1 belongs to company c2 and must not appear in c1's list.
		dao.create(state("o1", "c2", 1));
		dao.create(state("s2", "c1", 2));

		// The singleton keeps the helper and the states of the test that first made it.
		mConfig = AppConfig.getInstance(mApp);
		for (String name : new String[]{"dbHelper", "bizStates"}) {
			Field field = AppConfig.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(mConfig, null);
		}
	}

	private static BizState state(String id, String companyId, int code) {
		BizState state = new BizState(id, code, "进度" + code);
		state.companyId = companyId;
		return state;
	}

	private static List<String> ids(List<BizState> states) {
		List<String> ids = new ArrayList<String>();
		for (BizState state : states) {
			ids.add(state.id);
		}
		return ids;
	}

	@Test
	public void statesAreTheCompanysOrderedByCode() {
		// The states were stored as s3, s1, s2, so this order shows the sort by code, and the
		// missing o1 shows the company filter.
		assertEquals(Arrays.asList("s1", "s2", "s3"), ids(mConfig.getBizStates()));
	}

	@Test
	public void setBizStatesReplacesTheStoredStates() {
		mConfig.setBizStates(new ArrayList<BizState>(Arrays.asList(state("n7", "c1", 7), state("n4", "c1", 4))));

		// getBizStateSparaseArray queries the table again.
		SparseArray<BizState> stored = mConfig.getBizStateSparaseArray();
		assertEquals(2, stored.size());
		assertEquals("n4", stored.get(4).id);
		assertEquals("n7", stored.get(7).id);
		// Given as 7 then 4 and read back as n4, n7; the earlier s1 to s3 are gone, so the old
		// rows were replaced, not added to.
		assertEquals(Arrays.asList("n4", "n7"), ids(mConfig.getBizStates()));
	}
}
