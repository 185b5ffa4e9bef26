// Stand-in for the Easemob IM SDK (com.easemob): login and messages, kept in memory on this device.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager sInstance = new EMChatManager();

	/** Conversations of each IM user, by the other party's name or the group id. */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> mEventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final EMChatOptions mChatOptions = new EMChatOptions();
	private volatile String mCurrentUser;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	/** The service is local: any account logs in. */
	public void login(String userName, String password, EMCallBack callback) {
		mCurrentUser = userName;
		for (EMConnectionListener listener : mConnectionListeners) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public void logout() {
		mCurrentUser = null;
	}

	/**
	 * For tests: the service ends the session as it does when the account logs in on another device
	 * (error -1014) or is removed (-1023), and tells the connection listeners.
	 */
	public void endSession(int error) {
		mCurrentUser = null;
		for (EMConnectionListener listener : mConnectionListeners) {
			listener.onDisconnected(error);
		}
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	/** Nicks are not shown by this stand-in; the update succeeds while logged in. */
	public boolean updateCurrentUserNick(String nick) {
		return mCurrentUser != null;
	}

	public void loadAllConversations() {
		// conversations live in memory, nothing to load
	}

	public void activityResumed() {
	}

	public EMChatOptions getChatOptions() {
		return mChatOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		mEventListeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		mEventListeners.remove(listener);
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(mCurrentUser));
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized EMConversation getConversation(String id, boolean isGroup) {
		return conversationOf(mCurrentUser, id, isGroup ? EMConversation.EMConversationType.GroupChat
				: EMConversation.EMConversationType.Chat);
	}

	/** Stores a message in the current user's conversation it belongs to. */
	public synchronized void saveMessage(EMMessage message) {
		String id;
		EMConversation.EMConversationType type;
		if (message.getChatType() == EMMessage.ChatType.Chat) {
			id = message.getDirect() == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo();
			type = EMConversation.EMConversationType.Chat;
		} else {
			id = message.getTo();
			type = message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
					: EMConversation.EMConversationType.ChatRoom;
		}
		conversationOf(mCurrentUser, id, type).addMessage(message);
	}

	/**
	 * Stores the message for the sender and hands a received copy to each recipient on this
	 * device; a recipient who is the current user is told through the event listeners.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String sender = mCurrentUser;
		if (sender == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		message.setFrom(sender);
		EMMessage copy = message.receivedCopy();
		boolean toSelf = false;
		synchronized (this) {
			saveMessage(message);
			List<String> recipients;
			EMConversation.EMConversationType type;
			if (message.getChatType() == EMMessage.ChatType.Chat) {
				recipients = Arrays.asList(message.getTo());
				type = EMConversation.EMConversationType.Chat;
			} else {
				EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
				recipients = group == null ? Arrays.<String> asList() : group.getMembers();
				type = EMConversation.EMConversationType.GroupChat;
			}
			for (String recipient : recipients) {
				if (recipient.equals(sender) && type == EMConversation.EMConversationType.GroupChat) {
					continue;
				}
				String id = type == EMConversation.EMConversationType.Chat ? sender : message.getTo();
				conversationOf(recipient, id, type).addMessage(copy);
				toSelf |= recipient.equals(sender);
			}
		}
		callback.onSuccess();
		notifyEvent(EMNotifierEvent.Event.EventDeliveryAck, message);
		if (toSelf) {
			notifyEvent(EMNotifierEvent.Event.EventNewMessage, copy);
		}
	}

	private void notifyEvent(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> listeners = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : mEventListeners.entrySet()) {
				if (entry.getValue().contains(event)) {
					listeners.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : listeners) {
			listener.onEvent(new EMNotifierEvent(event, data));
		}
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		if (user == null) {
			return new HashMap<String, EMConversation>();
		}
		Map<String, EMConversation> map = mConversations.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			mConversations.put(user, map);
		}
		return map;
	}

	private EMConversation conversationOf(String user, String id, EMConversation.EMConversationType type) {
		Map<String, EMConversation> map = conversationsOf(user);
		EMConversation conversation = map.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id, type);
			map.put(id, conversation);
		}
		return conversation;
	}
}
