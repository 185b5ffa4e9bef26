/*
 * Checks the report calendar for a day last month. The test stores a report, calls and check-ins
 * for u1002 around 10:00 on the 15th, directly through the scenes. It then opens MyReportActivity,
 * steps back one month and taps that day. Last, it reads the report text and the day's call and
 * check-in totals.
 */
package com.bellatro.teamoa.me.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.ReportInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyReportActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void callAndCheckinCountsOfADayLastMonth() {
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, -1);
		// The 15th exists in every month, so setting it after stepping back a month never rolls
		// into another month.
		day.set(Calendar.DAY_OF_MONTH, 15);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		ReportInfo report = new ReportInfo();
		report.id = "r-last-month";
		report.uid = "u1002";
		report.createTime = day.getTimeInMillis();
		report.setContent("回访老客户");
		new MeScene(main).addReport(report);
		// three calls and two check-ins that day, one of each at its first moment; one of each the next day
		for (int hour : new int[] {-10, 1, 5, 25}) {
			StatisticalPhoneInfo call = new StatisticalPhoneInfo();
			call.id = "call" + hour;
			call.uid = "u1002";
			// The long literal makes hour * 3600000L a long product, so it cannot overflow int.
			call.createTime = day.getTimeInMillis() + hour * 3600000L;
			ContactsScene.getInstance(main).saveStatisticalPhoneToLocal(call);
		}
		// -10 h and +2 h fall on the 15th and +26 h on the 16th, so two check-ins count.
		for (int hour : new int[] {-10, 2, 26}) {
			CheckinInfo checkin = new CheckinInfo();
			checkin.id = "checkin" + hour;
			checkin.uid = "u1002";
			checkin.signTime = day.getTimeInMillis() + hour * 3600000L;
			new CheckinScene(main).saveCheckinToLocal(checkin);
		}

		MyReportActivity reports = Robolectric.buildActivity(MyReportActivity.class).setup().get();
		View calendar = reports.findViewById(R.id.report_calendar);
		// The '<' view moves to the previous month. The wait is for the day cell whose text is
		// '15•', since that cell is then tapped.
		find(calendar, "<").performClick();
		TestBackend.await(() -> find(calendar, "15•") != null);
		find(calendar, "15•").performClick();
		assertEquals("回访老客户", ((TextView) reports.findViewById(R.id.content)).getText().toString());
		assertEquals("3", ((TextView) reports.findViewById(R.id.my_telTotal)).getText().toString());
		assertEquals("2", ((TextView) reports.findViewById(R.id.my_checkinTotal)).getText().toString());
	}

	/** The view under root showing this text, or null. */
	private static View find(View root, String text) {
		// Depth-first search that returns the first match in child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
