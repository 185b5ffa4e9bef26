package com.bellatro.teamoa.hx;

import android.content.Context;

import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.hx.domain.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the chat SDK session of the app: IM id and password, the IM contact list and the
 * new-message notifier.
 */
public class HXSDKHelper {
	private final HXNotifier mNotifier = new HXNotifier();
	private String mHXId;
	private String mPassword;
	private Map<String, User> mContactList;

	/** The one helper, created by NoteApplication. */
	public static HXSDKHelper getInstance() {
		return NoteApplication.hxSDKHelper;
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
		mNotifier.init(context);
	}

	public HXNotifier getNotifier() {
		return mNotifier;
	}

	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	public String getHXId() {
		return mHXId;
	}

	public void setHXId(String hxId) {
		mHXId = hxId;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public Map<String, User> getContactList() {
		if (mContactList == null) {
			mContactList = new HashMap<String, User>();
		}
		return mContactList;
	}

	public void setContactList(Map<String, User> contactList) {
		mContactList = contactList;
	}

	/** Leaves the chat service and forgets the session; the callback, if any, hears the end. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		mPassword = null;
		mContactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
