package com.bellatro.teamoa.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.message.ui.MessageGroupListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsMainFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void contactsTabHoldsSubTabsSearchAndNew() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				TestBackend.login("13800000001", "123456")).setup();
		MainActivity main = controller.get();
		controller.windowFocusChanged(true);
		String synced = main.getString(R.string.sync_success);
		TestBackend.await(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
		// the tab strip under Robolectric is not the real widget: select the tab as the app does
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("contacts");
		tabs.setCurrentTabByTag("report");
		tabs.setCurrentTabByTag("contacts");
		Fragment contacts = main.getSupportFragmentManager().findFragmentByTag("contacts");
		assertTrue(contacts.getChildFragmentManager().findFragmentByTag("CustomerFragment").isVisible());

		contacts.getView().findViewById(R.id.head_title_search).performClick();
		assertEquals(SearchContactsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		contacts.getView().findViewById(R.id.header_right_view).performClick();
		pick(0);
		assertEquals(CustomerEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		contacts.getView().findViewById(R.id.contact_member).performClick();
		TestBackend.await(() -> contacts.getChildFragmentManager().findFragmentByTag("TeamUserFragment") != null);
		assertTrue(contacts.getChildFragmentManager().findFragmentByTag("TeamUserFragment").isVisible());
		TextView right = contacts.getView().findViewById(R.id.header_right_view);
		assertEquals(main.getString(R.string.Message_chat_group), right.getText().toString());
		right.performClick();
		Intent group = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageGroupListActivity.class.getName(), group.getComponent().getClassName());
	}

	/** Taps a row of the choice dialog that is showing. */
	static void pick(int position) {
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) content.getChildAt(0)).performItemClick(null, position, position);
	}
}
