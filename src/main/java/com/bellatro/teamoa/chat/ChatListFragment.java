/*
 * Shows the IM conversations from EMChatManager, newest first, with unread counts, and opens
 * MessageDetailActivity for a tapped row. refreshUI rebuilds mConversations, which the adapter and
 * the click listener both index by position. It runs on resume, when the fragment is shown again,
 * and on each Message_Bus_Event received while registered on the bus between onResume and onPause.
 * The new button opens MessageChooseActivity and starts a single chat only when exactly one member
 * comes back.
 */
package com.bellatro.teamoa.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.message.ui.MessageDetailActivity;
import com.bellatro.teamoa.permission.ui.BaseChooseMemberActivity;
import com.bellatro.teamoa.permission.ui.MessageChooseActivity;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.ToastUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息：IM 会话列表，最新的在前，显示未读数；新建：选择聊天对象
 */
public class ChatListFragment extends BaseFragmentWithTitleBar {

	private static final int REQUEST_CHOOSE_MEMBER = 1;

	/**
	 * Filled only by refreshUI; the adapter and the click listener read it, so positions match
	 * rows.
	 */
	private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
	private ConversationAdapter mAdapter;
	private TextView mEmptyTv;

	@Override
	protected int getLayoutResource() {
		return R.layout.message_list_activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHeaderTitle(R.string.chat_title);
		setHeaderRightButton(R.string.new_button);
		ListView listView = (ListView) view.findViewById(R.id.list);
		mEmptyTv = (TextView) view.findViewById(R.id.empty_tv);
		mEmptyTv.setText(R.string.chat_empty);
		listView.setEmptyView(mEmptyTv);
		mAdapter = new ConversationAdapter(mActivity);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				EMConversation conversation = mConversations.get(position);
				// A group conversation opens as TYPE_GROUP, anything else as TYPE_SINGLE; the
				// conversation's user name is the chat id in both cases.
				openChat(conversation.getType() == EMConversationType.GroupChat ? MessageDetailActivity.TYPE_GROUP
						: MessageDetailActivity.TYPE_SINGLE, conversation.getUserName());
			}
		});
		return view;
	}

	private void openChat(int type, String id) {
		Intent intent = new Intent(mActivity, MessageDetailActivity.class);
		intent.putExtra(MessageDetailActivity.EXTRA_TYPE, type);
		intent.putExtra(MessageDetailActivity.EXTRA_ID, id);
		startActivityWithSlide(intent);
	}

	@Override
	protected void onHeaderRightClick() {
		startSlideActivityResult(new Intent(mActivity, MessageChooseActivity.class), REQUEST_CHOOSE_MEMBER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_MEMBER && resultCode == Activity.RESULT_OK) {
			List<Member> members = data.getParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY);
			// Zero or several chosen members only show a toast; one member opens a single chat
			// keyed by that member's Easemob user name.
			if (members.size() == 1) {
				openChat(MessageDetailActivity.TYPE_SINGLE, members.get(0).getEasemobUserName());
			} else {
				ToastUtil.makeText(mActivity, "请选择一位同事，群聊请在通讯录中发起");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps bus events from arriving while
		// paused; the refreshUI call catches up on anything sent meanwhile.
		NoteApplication.bus.register(this);
		refreshUI();
	}

	@Override
	public void onPause() {
		NoteApplication.bus.unregister(this);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Show and hide transactions do not call onResume, so the list is rebuilt when the
		// fragment becomes visible again.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshUI();
		}
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Message_Bus_Event) {
			refreshUI();
		}
	}

	@Override
	public void refreshUI() {
		// refreshUI can be reached before onCreateView has built the adapter; then there is
		// nothing to update.
		if (mAdapter == null) {
			return;
		}
		mConversations.clear();
		// Besides chat rooms, conversations with no last message are dropped, so the comparator
		// and getView can read getLastMessage without a null check.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// 聊天室不在列表中显示
			if (conversation.getType() != EMConversationType.ChatRoom && conversation.getLastMessage() != null) {
				mConversations.add(conversation);
			}
		}
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				// Descending by last message time: with times 100 and 200 the 200 conversation
				// comes first; Long.compareTo avoids the overflow a subtraction cast to int could
				// cause.
				return Long.valueOf(c2.getLastMessage().getMsgTime()).compareTo(c1.getLastMessage().getMsgTime());
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	private class ConversationAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;

		ConversationAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, otherwise inflates item_message.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_message, parent, false);
			}
			EMConversation conversation = getItem(position);
			// Only a text last message gives a preview line; any other body shows empty.
			EMMessage last = conversation.getLastMessage();
			((TextView) convertView.findViewById(R.id.item_name)).setText(MessageDetailActivity.conversationTitle(mContext,
					conversation.getType() == EMConversationType.GroupChat, conversation.getUserName()));
			((TextView) convertView.findViewById(R.id.item_time)).setText(DateUtil.formatToMillDate(last.getMsgTime()));
			((TextView) convertView.findViewById(R.id.content)).setText(last.getBody() instanceof TextMessageBody
					? ((TextMessageBody) last.getBody()).getMessage() : "");
			TextView countTv = (TextView) convertView.findViewById(R.id.count_tv);
			int unread = conversation.getUnreadMsgCount();
			// Counts above 99 show as 99+, e.g. 150 gives "99+"; a count of 0 hides the badge with
			// INVISIBLE, which keeps its space in the row.
			countTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
			countTv.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
