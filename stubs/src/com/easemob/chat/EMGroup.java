// Stand-in for the Easemob IM SDK (com.easemob): a chat group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String mGroupId;
	private final String mGroupName;
	private final List<String> mMembers = new ArrayList<String>();

	EMGroup(String groupId, String groupName) {
		mGroupId = groupId;
		mGroupName = groupName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(mMembers);
	}

	synchronized void addMember(String member) {
		if (!mMembers.contains(member)) {
			mMembers.add(member);
		}
	}
}
