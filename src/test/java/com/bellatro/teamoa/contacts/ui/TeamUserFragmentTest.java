/*
 * Exercises the team directory under the contacts tab of a synced main screen. The first test
 * takes the first member row and the first department row from the list adapter. It checks that a
 * member row offers call and chat, with the matching dial and chat intents, then reuses that row
 * view for the department row to see both buttons hidden. The second test walks from the contacts
 * header to the group list, the member picker and back, building each activity from the intent the
 * previous one started and handing each result intent back by hand. It then checks the new group
 * and sends a message in it. Both tests start from openTeam, and the second uses check to tick
 * departments in the picker.
 */
package com.bellatro.teamoa.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.message.ui.MessageDetailActivity;
import com.bellatro.teamoa.message.ui.MessageGroupListActivity;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.ui.CreatMessageGroupChooseActivity;
import com.bellatro.teamoa.views.HorizontalListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TeamUserFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void memberRowsCallAndChatDepartmentRowsNeither() {
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		Fragment team = openTeam(main);
		ListView list = team.getView().findViewById(R.id.item_lv);
		// -1 means not seen yet, so the loop keeps the first index of each kind; if a kind is
		// absent, the getView call below receives -1.
		int member = -1;
		int department = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Member && member < 0) {
				member = i;
			} else if (item instanceof Department && department < 0) {
				department = i;
			}
		}
		View row = list.getAdapter().getView(member, null, list);
		Button call = row.findViewById(R.id.tel_btn);
		Button chat = row.findViewById(R.id.qx_btn);
		assertEquals(View.VISIBLE, call.getVisibility());
		assertEquals("聊天", chat.getText().toString());
		Member m = (Member) list.getAdapter().getItem(member);
		call.performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent must carry the member's mobile number as a tel: URI, and the chat intent
		// must carry the member's chat user name as its id.
		assertEquals("tel:" + m.getMobile(), dial.getDataString());
		chat.performClick();
		Intent talk = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(m.getEasemobUserName(), talk.getStringExtra(MessageDetailActivity.EXTRA_ID));

		// The member row is passed as the view to reuse, so this checks that the adapter resets
		// both buttons to GONE when a recycled row shows a department.
		row = list.getAdapter().getView(department, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.tel_btn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.qx_btn).getVisibility());
	}

	@Test
	public void groupFromTheContactsTabIsMadeAndTakesMessages() {
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		Fragment contacts = openTeam(main).getParentFragment();
		contacts.getView().findViewById(R.id.header_right_view).performClick();
		Intent toGroups = shadowOf(main).getNextStartedActivity();
		ActivityController<MessageGroupListActivity> controller = Robolectric.buildActivity(MessageGroupListActivity.class, toGroups);
		// Gives the group list a calling activity before setup runs, as if main had started it for
		// a result.
		shadowOf(controller.get()).setCallingActivity(main.getComponentName());
		MessageGroupListActivity groups = controller.setup().get();
		groups.findViewById(R.id.header_right_view).performClick();
		Intent toPicker = shadowOf(groups).getNextStartedActivity();

		CreatMessageGroupChooseActivity picker = Robolectric.buildActivity(CreatMessageGroupChooseActivity.class, toPicker).setup().get();
		assertEquals(View.GONE, picker.findViewById(R.id.ln_choose_group).getVisibility());
		HorizontalListView strip = picker.findViewById(R.id.choosed_hlv);
		check(picker, "销售一部");
		// the own department holds only the user, who is left out
		assertEquals(0, strip.getAdapter().getCount());
		// The second department adds exactly one member to the strip: the one the group is then
		// made with.
		check(picker, "销售二部");
		assertEquals(1, strip.getAdapter().getCount());
		picker.findViewById(R.id.header_right_view).performClick();
		// Results travel back by hand: the picker's result goes to the group list under the intent
		// that started the picker, then the group list's result goes to main under its own
		// starting intent.
		shadowOf(groups).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(main).receiveResult(toGroups, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
		// The chat opens only after main has handled the result, so the test polls for a started
		// activity instead of reading it at once.
		TestBackend.await(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent toChat = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.TYPE_GROUP, toChat.getIntExtra(MessageDetailActivity.EXTRA_TYPE, 0));
		EMGroup group = EMGroupManager.getInstance().getGroup(toChat.getStringExtra(MessageDetailActivity.EXTRA_ID));
		assertEquals("王强", group.getGroupName());
		// The group bears a member's name and lists the user first, then the picked member.
		assertEquals("[u1002, u1003]", group.getMembers().toString());
		MessageDetailActivity chat = Robolectric.buildActivity(MessageDetailActivity.class, toChat).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周五开会");
		chat.findViewById(R.id.btn_send).performClick();
		TextMessageBody sent = (TextMessageBody) EMChatManager.getInstance().getConversation(group.getGroupId(), true)
				.getLastMessage().getBody();
		assertEquals("周五开会", sent.getMessage());
	}

	/** Ticks the picker's row of this department. */
	private static void check(CreatMessageGroupChooseActivity picker, String deptName) {
		// Scans the picker list for the first department row with this name and clicks the
		// checkbox of a row view built just for that index. That view is not attached to the list,
		// so the effect rests on the listener getView sets. An absent name ends in an
		// AssertionError.
		ListView list = picker.findViewById(R.id.item_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Department && deptName.equals(((Department) item).deptName)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.cb).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + deptName);
	}

	/** Opens the contacts tab and its member sub-tab: the directory. */
	private static Fragment openTeam(MainActivity main) {
		// the tab strip under Robolectric is not the real widget: select the tab as the app does
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// TabHost ignores a switch to the tab that is already current, so going away to report and
		// back makes the last call a real change that runs the app's tab handling.
		tabs.setCurrentTabByTag("contacts");
		tabs.setCurrentTabByTag("report");
		tabs.setCurrentTabByTag("contacts");
		Fragment contacts = main.getSupportFragmentManager().findFragmentByTag("contacts");
		contacts.getView().findViewById(R.id.contact_member).performClick();
		// The member sub-tab is added as a child fragment after the click, so the test polls for
		// it by tag.
		TestBackend.await(() -> contacts.getChildFragmentManager().findFragmentByTag("TeamUserFragment") != null);
		return contacts.getChildFragmentManager().findFragmentByTag("TeamUserFragment");
	}
}
