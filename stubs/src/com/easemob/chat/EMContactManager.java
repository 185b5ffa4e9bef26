// Stand-in for the Easemob IM SDK (com.easemob): the IM roster and black list, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager sInstance = new EMContactManager();

	private final Map<String, List<String>> mBlackLists = new HashMap<String, List<String>>();
	private EMContactListener mContactListener;

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public void setContactListener(EMContactListener listener) {
		mContactListener = listener;
	}

	public void removeContactListener() {
		mContactListener = null;
	}

	/** IM friends of the current user: the app adds none, colleagues come from its own team list. */
	public List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>();
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		List<String> list = mBlackLists.get(EMChatManager.getInstance().getCurrentUser());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized void saveBlackList(List<String> blackList) {
		mBlackLists.put(EMChatManager.getInstance().getCurrentUser(), new ArrayList<String>(blackList));
	}
}
