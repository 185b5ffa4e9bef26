package com.bellatro.teamoa.hx.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.teamoa.hx.domain.User;
import com.bellatro.teamoa.utils.GsonUtil;
import com.easemob.chat.EMChatManager;

import java.util.List;

/**
 * The IM contacts of the logged-in IM user, kept as JSON in a preferences file of their own.
 */
public class UserDao {
	private final Context mContext;

	public UserDao(Context context) {
		mContext = context.getApplicationContext();
	}

	public void saveContactList(List<User> users) {
		SharedPreferences.Editor editor = prefs().edit().clear();
		for (User user : users) {
			editor.putString(user.getUsername(), GsonUtil.obj2json(user));
		}
		editor.apply();
	}

	public void saveContact(User user) {
		prefs().edit().putString(user.getUsername(), GsonUtil.obj2json(user)).apply();
	}

	public void deleteContact(String username) {
		prefs().edit().remove(username).apply();
	}

	/** One file per IM user, read at each call because the IM login may come after construction. */
	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("hx_contacts_" + EMChatManager.getInstance().getCurrentUser(),
				Context.MODE_PRIVATE);
	}
}
