/*
 * Checks IndexService's home figures against a database filled directly through DAOs: the
 * per-state funnel, the won and lost counts, and the won money. Before each test, storeBusinesses
 * drops the cached helper and service singleton. It then stores state codes 1–7 for company c1 and
 * one state for c2. Last, it stores ten businesses of users u1 and u2 with different sync-state
 * chars and prices, including null and empty prices.
 */
package com.bellatro.teamoa.index.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndexServiceTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void storeBusinesses() throws Exception {
		// The helper manager and the service keep the helper of an earlier test's database.
		OpenHelperManager.setHelper(null);
		// Clears the private static singleton by reflection, so getInstance builds a service on
		// this test's fresh helper.
		Field instance = IndexService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		Account account = Account.getAccount(mApp);
		account.setCompanyId("c1");
		account.setUid("u1");
		DatabaseHelper helper = OpenHelperManager.getHelper(mApp, DatabaseHelper.class);
		Dao<BizState, String> states = helper.getDAO(BizState.class);
		// the lost state (7) is stored before the won one (6)
		for (int code : new int[] {1, 2, 3, 4, 5, 7, 6}) {
			states.create(state("s" + code, "c1", code));
		}
		// Same code in another company. Each code 1–6 appearing once in the funnel shows this
		// state is left out for c1.
		states.create(state("x3", "c2", 3));

		Dao<Biz, String> bizs = helper.getDAO(Biz.class);
		// b6 and b8 carry sync state 'D', and b9 and b10 belong to u2. The expected figures leave
		// all four out.
		bizs.create(biz("b1", "u1", 1, 'S', null));
		bizs.create(biz("b2", "u1", 1, 'A', ""));
		bizs.create(biz("b3", "u1", 3, 'U', "30"));
		bizs.create(biz("b4", "u1", 6, 'S', "8000000"));
		bizs.create(biz("b5", "u1", 6, 'U', "2500000.75"));
		bizs.create(biz("b6", "u1", 6, 'D', "1000"));
		bizs.create(biz("b7", "u1", 7, 'S', "50"));
		bizs.create(biz("b8", "u1", 3, 'D', null));
		bizs.create(biz("b9", "u2", 1, 'S', null));
		bizs.create(biz("b10", "u2", 6, 'S', "7"));
	}

	private static BizState state(String id, String companyId, int code) {
		BizState state = new BizState(id, code, "进度" + code);
		state.companyId = companyId;
		return state;
	}

	/**
	 * Builds a c1 business with the given state code, sync-state char and price text; the price
	 * may be null or empty.
	 */
	private static Biz biz(String id, String uid, int code, char syncState, String price) {
		Biz biz = new Biz();
		biz.id = id;
		biz.uid = uid;
		biz.companyId = "c1";
		biz.syncState = syncState;
		biz.setBizState(code);
		biz.setPrice(price);
		return biz;
	}

	@Test
	public void funnelCountsLiveBusinessesOfTheUserPerState() {
		IndexService service = IndexService.getInstance(mApp);
		LinkedHashMap<BizState, Integer> funnel = service.loadFunnelDatas(mApp, "c1", "u1");

		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (Map.Entry<BizState, Integer> e : funnel.entrySet()) {
			counts.put(e.getKey().getCode(), e.getValue());
		}
		Map<Integer, Integer> expected = new LinkedHashMap<Integer, Integer>();
		// Counts for codes 1–6: b1 and b2 give 2 at code 1, b3 gives 1 at code 3, and b4 and b5
		// give 2 at code 6. Code 7 is not a funnel key. That makes 2 + 1 + 2 = 5 valid businesses.
		int[] perCode = {2, 0, 1, 0, 0, 2};
		for (int code = 1; code <= 6; code++) {
			expected.put(code, perCode[code - 1]);
		}
		assertEquals(expected, counts);
		assertEquals(5, service.getValidBizCount());
	}

	@Test
	public void wonAndLostCountsAndWonMoney() {
		// Closed counts b4 and b5 at code 6, and lost counts b7 at code 7. The money total is
		// 8000000 + 2500000.75 = 10500000.75, because b6 ('D') and b10 (u2) are excluded.
		Map<String, Integer> closedAndLost = IndexService.getInstance(mApp)
				.loadAndSetCloseAndLostBizCount(mApp, "c1", "u1");
		assertEquals(Integer.valueOf(2), closedAndLost.get("closed"));
		assertEquals(Integer.valueOf(1), closedAndLost.get("lost"));
		// The home screen's money total: prices of the user's live won businesses.
		assertEquals("10500000.75", new BizScene(mApp).queryBizsFinishMoney());
	}
}
