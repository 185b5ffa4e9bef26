// Stand-in for the Easemob IM SDK (com.easemob): a chat message.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	/**
	 * Only TXT exists here; the SDK's Type also has IMAGE, VOICE, VIDEO, LOCATION, FILE and CMD.
	 */
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type mType;
	private final Direct mDirect;
	private ChatType mChatType = ChatType.Chat;
	private String mFrom;
	private String mTo;
	private String mMsgId = UUID.randomUUID().toString();
	private MessageBody mBody;
	private long mMsgTime = System.currentTimeMillis();

	private EMMessage(Type type, Direct direct) {
		mType = type;
		mDirect = direct;
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.mFrom = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** The copy a recipient gets of a sent message. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(mType, Direct.RECEIVE);
		copy.mChatType = mChatType;
		copy.mFrom = mFrom;
		copy.mTo = mTo;
		copy.mMsgId = mMsgId;
		copy.mBody = mBody;
		copy.mMsgTime = mMsgTime;
		return copy;
	}

	public Direct getDirect() {
		return mDirect;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String to) {
		mTo = to;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mMsgId = msgId;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public long getMsgTime() {
		return mMsgTime;
	}
}
