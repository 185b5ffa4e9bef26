/*
 * A chat screen over the Easemob SDK for one conversation, single or group, chosen by the
 * EXTRA_TYPE and EXTRA_ID intent extras. While resumed it listens for new-message and delivery-ack
 * events. Each event, each successful send and each resume reloads the whole message list into
 * mMessages on the UI thread and marks all messages read. MessageAdapter draws each message as
 * sender and time above the text body. conversationTitle gives the header title and also names the
 * sender of each received message.
 */
package com.bellatro.teamoa.message.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.hx.TcrmHXSDKHelper;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：单聊 (extra_type 1, extra_id 对方环信ID) 或群聊 (extra_type 2, extra_id 群ID)
 */
public class MessageDetailActivity extends BaseActivity implements EMEventListener {

	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_ID = "extra_id";
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_GROUP = 2;

	private EMConversation mConversation;
	private String mId;
	private boolean mIsGroup;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private MessageAdapter mAdapter;
	private EditText mEditText;

	@Override
	protected int getLayoutResource() {
		return R.layout.message_detail_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any type other than 2 counts as single chat, including a missing extra.
		mIsGroup = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SINGLE) == TYPE_GROUP;
		mId = getIntent().getStringExtra(EXTRA_ID);
		// The same id serves as the peer's chat id or the group id; the flag tells the SDK which
		// kind of conversation to open.
		mConversation = EMChatManager.getInstance().getConversation(mId, mIsGroup);

		setHeaderTitle(conversationTitle(this, mIsGroup, mId));
		setHeaderLeftButtonAsBack();
		ListView listView = (ListView) findViewById(R.id.list);
		mAdapter = new MessageAdapter(this);
		listView.setAdapter(mAdapter);
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/** 会话标题：同事姓名或群名，找不到时用ID */
	public static String conversationTitle(Context context, boolean isGroup, String id) {
		if (isGroup) {
			EMGroup group = EMGroupManager.getInstance().getGroup(id);
			// Falls back to the raw id when the group is not known locally or its name is empty.
			return group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName() : id;
		}
		Member member = ContactsScene.getInstance(context).queryMemberByHxID(id);
		// A single chat's id is looked up as a contact through ContactsScene; an unknown id is
		// shown as is.
		return member != null ? member.getFullName() : id;
	}

	private void send() {
		// The trimmed text is what gets sent; blank input sends nothing.
		String text = mEditText.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(mIsGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		message.setTo(mId);
		message.addBody(new TextMessageBody(text));
		// Sending is asynchronous. onSuccess reloads the list so the sent message shows up, and
		// onError shows the SDK's error text in a toast.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refresh();
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.makeText(MessageDetailActivity.this, "发送失败：" + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared as soon as the message is handed to the SDK, before the send result
		// is known.
		mEditText.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		TcrmHXSDKHelper.getInstance().pushActivity(this);
		// Registered here and removed in onStop; only new messages and delivery acks trigger a
		// reload.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventDeliveryAck });
		// Reloading on every resume picks up messages that arrived while the listener was off.
		refresh();
	}

	@Override
	protected void onStop() {
		// Undoes the listener registration and the pushActivity call made in onResume.
		EMChatManager.getInstance().unregisterEventListener(this);
		TcrmHXSDKHelper.getInstance().popActivity(this);
		super.onStop();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// The event type is not inspected; every event reloads the whole list.
		refresh();
	}

	/** 重新读取会话消息，并标为已读 */
	private void refresh() {
		// Wrapped in runOnUiThread so SDK callbacks can call it, while mMessages and the adapter
		// change only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every message loaded counts as read, including ones that arrive while the screen
				// is open.
				mConversation.markAllMessagesAsRead();
				mMessages.clear();
				mMessages.addAll(mConversation.getAllMessages());
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		MessageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses a two-line platform row: text1 holds the sender and time, text2 the message
				// text.
				convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			// Non-text messages get an empty second line.
			EMMessage message = getItem(position);
			// Received messages are named through conversationTitle as single chats, so a group
			// message shows its sender's name, not the group name.
			String sender = message.getDirect() == EMMessage.Direct.SEND ? getString(R.string.chat_me)
					: conversationTitle(MessageDetailActivity.this, false, message.getFrom());
			((TextView) convertView.findViewById(android.R.id.text1)).setText(sender + "  "
					+ DateUtil.formatToMillDate(message.getMsgTime()));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "");
			return convertView;
		}
	}
}
