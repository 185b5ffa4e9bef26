/*
 * Checks the calendar screen with two customer birthdays on today's date, one after 1970 and one
 * before. After a sync as the second test user, it waits for today's cell to show its event mark
 * and counts the birthday rows. It then checks that a new task from the unpicked day starts near
 * now, and turns birthdays off in the settings dialog. Two helpers count Customer items in the
 * event list and search the view tree for a day cell by its text.
 */
package com.bellatro.teamoa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.frame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void theSettingsHideBirthdaysAndANewTaskDefaultsToNow() throws Exception {
		// Only month and day are used, so both birthdays fall on today whatever the year.
		String day = DateFormat.format("MM-dd", System.currentTimeMillis()).toString();
		// a birthday before 1970 is a time below zero and still a birthday
		TestBackend.call("u1004", "v11/customer/sync", "{\"insertList\":[{\"id\":\"cb1\",\"uid\":\"u1002\",\"chName\":\"周敏\","
				+ "\"birthday\":\"1990-" + day + "\"},{\"id\":\"cb2\",\"uid\":\"u1002\",\"chName\":\"郑岚\",\"birthday\":\"1965-" + day + "\"}]}");
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, new Intent(main, CalendarActivity.class))
				.setup().get();
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// Today's cell is found by its day number followed by a bullet, the text it shows once it
		// has events; the wait ends when such a cell exists.
		TestBackend.await(() -> day(calendar.findViewById(R.id.calendarView), today + "•") != null);

		ListView events = (ListView) calendar.findViewById(android.R.id.list);
		assertEquals(2, birthdays(events));

		// today unpicked: a new task starts now, not at 1970
		day(calendar.findViewById(R.id.calendarView), today + "•").performClick();
		calendar.findViewById(R.id.header_right_view).performClick();
		// The task time travels in this extra; the default of 0 makes a missing extra fail the
		// check below.
		long time = shadowOf(calendar).getNextStartedActivity().getLongExtra("bellatro.intent.extra.TASK_TIME", 0);
		// Being within one minute of the current time counts as now.
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);

		// Today is clicked again, and both birthdays must still be listed, so the later drop to
		// zero comes from the setting alone.
		day(calendar.findViewById(R.id.calendarView), today + "•").performClick();
		assertEquals(2, birthdays(events));
		calendar.getTitleView().performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		// The first checkbox of the settings dialog switches birthdays off, and OK applies it.
		settings.findViewById(R.id.checkbox_1).performClick();
		settings.findViewById(R.id.id_btn_ok).performClick();
		TestBackend.await(() -> birthdays(events) == 0);
		// The choice is stored as displayBirthday in the calendarManger preferences; the default
		// of true makes the check fail if the key was never written.
		assertEquals(false, calendar.getSharedPreferences("calendarManger", Context.MODE_PRIVATE).getBoolean("displayBirthday", true));
	}

	/** The birthday rows of the day's events (tasks of other tests may share the day). */
	private static int birthdays(ListView events) {
		// Only Customer items are counted, because the birthday rows are the customer objects
		// themselves.
		int n = 0;
		for (int i = 0; i < events.getAdapter().getCount(); i++) {
			n += events.getAdapter().getItem(i) instanceof Customer ? 1 : 0;
		}
		return n;
	}

	/** The day cell of the calendar with this text. */
	private static View day(View view, String text) {
		// Depth-first search: a TextView with exactly this text matches; otherwise children are
		// searched in order and the first match wins, with null when nothing matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = day(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
