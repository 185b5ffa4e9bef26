// Stand-in for the Easemob IM SDK (com.easemob): chat groups, kept in memory on this device.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager sInstance = new EMGroupManager();

	private final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupChangeListener> mListeners = new CopyOnWriteArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
		mListeners.remove(listener);
	}

	/** The current user owns the new group; the given members join it. */
	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members,
			boolean allowInvites, int maxUsers) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		if (members.length + 1 > maxUsers) {
			throw new EaseMobException("too many members");
		}
		EMGroup group = new EMGroup(UUID.randomUUID().toString(), groupName);
		group.addMember(owner);
		for (String member : members) {
			group.addMember(member);
		}
		mGroups.put(group.getGroupId(), group);
		// everyone joins at once, so the owner hears each invitation accepted
		for (String member : members) {
			for (GroupChangeListener listener : mListeners) {
				listener.onInvitationAccpted(group.getGroupId(), member, "");
			}
		}
		return group;
	}

	public void loadAllGroups() {
		// groups live in memory, nothing to load
	}

	/** The groups the current user belongs to. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> groups = new ArrayList<EMGroup>();
		String user = EMChatManager.getInstance().getCurrentUser();
		for (EMGroup group : mGroups.values()) {
			if (group.getMembers().contains(user)) {
				groups.add(group);
			}
		}
		return groups;
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return getAllGroups();
	}

	public synchronized EMGroup getGroup(String groupId) {
		return mGroups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group not found: " + groupId);
		}
		return group;
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		mGroups.put(group.getGroupId(), group);
	}
}
