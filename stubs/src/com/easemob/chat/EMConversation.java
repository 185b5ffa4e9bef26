// Stand-in for the Easemob IM SDK (com.easemob): one conversation and its messages, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String mUserName;
	private final EMConversationType mType;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount;

	EMConversation(String userName, EMConversationType type) {
		mUserName = userName;
		mType = type;
	}

	/** The other party's IM user name, or the group id. */
	public String getUserName() {
		return mUserName;
	}

	public EMConversationType getType() {
		return mType;
	}

	public synchronized int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}

	public synchronized void markAllMessagesAsRead() {
		mUnreadMsgCount = 0;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
		if (message.getDirect() == EMMessage.Direct.RECEIVE) {
			mUnreadMsgCount++;
		}
	}
}
