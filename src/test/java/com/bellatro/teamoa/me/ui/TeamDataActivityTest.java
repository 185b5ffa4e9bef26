/*
 * Checks that the team report, opened as u1002 without a member choice, counts only members that
 * account may see. One business worth 10 at state 3 is saved for each of three users. The row at
 * index 2 of the seven-row list must show two businesses totalling 20.
 */
package com.bellatro.teamoa.me.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.frame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamDataActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void theReportCoversThePermittedMembersByDefault() throws Exception {
		// u1002 sees d2 (itself) and u1003, not u1001
		for (String uid : new String[]{"u1001", "u1002", "u1003"}) {
			TestBackend.call("u1004", "v11/business/save",
					"{\"uid\":\"" + uid + "\",\"bizName\":\"报表单\",\"bizstateId\":\"3\",\"bizMoney\":\"10\"}");
		}
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		TeamDataActivity report = Robolectric.buildActivity(TeamDataActivity.class, new Intent(main, TeamDataActivity.class))
				.setup().get();
		ListView list = (ListView) report.findViewById(android.R.id.list);
		// The adapter fills asynchronously, so the test polls until all seven rows are present.
		TestBackend.await(() -> list.getAdapter().getCount() == 7);
		assertEquals("方案报价：2个，金额20", list.getAdapter().getItem(2));
	}
}
