/*
 * Tests the new-chat path from the chat list for the second test account. The header's right view
 * on the fragment tagged "report" starts MessageChooseActivity. Ticking the first member and
 * confirming yields a result that is fed back to MainActivity, which must start a single
 * conversation with u1001. The same picker intent, reopened with the from-group extra, must show
 * another title and hide the way to an existing group.
 */
package com.bellatro.teamoa.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.message.ui.MessageDetailActivity;
import com.bellatro.teamoa.permission.ui.MessageChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void newChatPicksAColleagueAndOpensTheConversation() {
		MainActivity main = TestBackend.syncedMain("13800000002").get();
		// The chat list is the fragment registered under the tag "report".
		Fragment chats = main.getSupportFragmentManager().findFragmentByTag("report");
		chats.getView().findViewById(R.id.header_right_view).performClick();
		Intent toPicker = shadowOf(main).getNextStartedActivity();
		MessageChooseActivity picker = Robolectric.buildActivity(MessageChooseActivity.class, toPicker).setup().get();
		assertEquals("选择聊天对象", ((TextView) picker.findViewById(R.id.header_title_view)).getText().toString());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ln_choose_group).getVisibility());
		ListView list = picker.findViewById(R.id.item_lv);
		// The list holds more than one item type. Only the first Member's checkbox is clicked, on
		// a row view that getView builds for that position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Member) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.cb).performClick();
				break;
			}
		}
		picker.findViewById(R.id.header_right_view).performClick();
		// Robolectric does not return results by itself, so the picker's result intent is handed
		// to MainActivity's onActivityResult here.
		shadowOf(main).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Intent toChat = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), toChat.getComponent().getClassName());
		assertEquals(MessageDetailActivity.TYPE_SINGLE, toChat.getIntExtra(MessageDetailActivity.EXTRA_TYPE, 0));
		assertEquals("u1001", toChat.getStringExtra(MessageDetailActivity.EXTRA_ID));

		// adding to a group: its own title, no way to an existing group
		toPicker.putExtra(MessageChooseActivity.MESSAGE_EXTRA_IS_FROM_GROUP, true);
		// The same intent now carries the group extra and is replayed into a fresh picker.
		picker = Robolectric.buildActivity(MessageChooseActivity.class, toPicker).setup().get();
		assertEquals("选择成员", ((TextView) picker.findViewById(R.id.header_title_view)).getText().toString());
		assertEquals(View.GONE, picker.findViewById(R.id.ln_choose_group).getVisibility());
	}
}
