// Stand-in for the Easemob IM SDK (com.easemob): chat options.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {
	private final List<String> mGroupsOfNotificationDisabled = new ArrayList<String>();

	public List<String> getGroupsOfNotificationDisabled() {
		return mGroupsOfNotificationDisabled;
	}
}
