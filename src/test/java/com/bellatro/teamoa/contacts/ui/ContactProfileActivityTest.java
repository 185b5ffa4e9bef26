/*
 * Checks that colleagues' work plans reach this device only where the data permission covers them.
 * writePlan posts a plan to workPlan/sync as the colleague who wrote it. The second account then
 * logs in and syncs, and the local PlanInfo table must not hold u1004's plan. Opening u1003's
 * profile and its daily-visit entry must show u1003's plan in MyPlanActivity.
 */
package com.bellatro.teamoa.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.ui.MyPlanActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactProfileActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void plansOfColleaguesTheDataPermissionCovers() throws Exception {
		// Both plans use the current time as their create and update time.
		long now = System.currentTimeMillis();
		writePlan("u1003", "p-u1003", "拜访三家老客户", now);
		writePlan("u1004", "p-u1004", "准备展会物料", now);
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		DatabaseHelper db = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		// u1002 sees d2 and u1003, not u1004 of d4
		assertNull(db.getDAO(PlanInfo.class).queryForId("p-u1004"));

		Intent intent = new Intent(main, ContactProfileActivity.class);
		intent.putExtra(JTIntent.EXTRA_CONTACT_DATA, ContactsScene.getInstance(main).queryMemberById("u1003"));
		ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup().get();
		// The daily-visit entry starts MyPlanActivity, and its intent is replayed into a new
		// activity.
		profile.findViewById(R.id.daily_visit).performClick();
		Intent toPlans = shadowOf(profile).getNextStartedActivity();
		MyPlanActivity plans = Robolectric.buildActivity(MyPlanActivity.class, toPlans).setup().get();
		assertEquals("拜访三家老客户", ((TextView) plans.findViewById(R.id.content)).getText().toString());
	}

	/** A plan the colleague wrote on their own phone, as its sync sends it. */
	private static void writePlan(String uid, String id, String content, long time) throws Exception {
		// Values are spliced into the JSON without escaping, so none of them may hold a double
		// quote or backslash. The times are sent as strings.
		TestBackend.call(uid, "workPlan/sync", "{\"insertList\":[{\"id\":\"" + id + "\",\"uid\":\"" + uid
				+ "\",\"content\":\"" + content + "\",\"createtime\":\"" + time + "\",\"updatetime\":\"" + time + "\"}]}");
	}
}
