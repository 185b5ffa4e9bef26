// Stand-in for the Easemob IM SDK (com.easemob): SDK entry, kept on this device only.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat sInstance = new EMChat();

	public static EMChat getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// the stand-in keeps everything in memory, nothing to set up
	}

	public void setAppInited() {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
