package com.bellatro.teamoa.hx.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.teamoa.hx.domain.InviteMessage;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Friend and group requests of the logged-in IM user, kept as a JSON list in preferences.
 */
public class InviteMessgeDao {
	private static final String KEY_MESSAGES = "messages";
	private final Context mContext;
	private final Gson mGson = new Gson();

	public InviteMessgeDao(Context context) {
		mContext = context.getApplicationContext();
	}

	public List<InviteMessage> getMessagesList() {
		String json = prefs().getString(KEY_MESSAGES, null);
		if (json == null) {
			return new ArrayList<InviteMessage>();
		}
		return mGson.fromJson(json, new TypeToken<List<InviteMessage>>() {
		}.getType());
	}

	public void saveMessage(InviteMessage message) {
		List<InviteMessage> messages = getMessagesList();
		messages.add(message);
		save(messages);
	}

	/** Removes every request from the given user. */
	public void deleteMessage(String from) {
		List<InviteMessage> messages = getMessagesList();
		Iterator<InviteMessage> it = messages.iterator();
		while (it.hasNext()) {
			if (from.equals(it.next().getFrom())) {
				it.remove();
			}
		}
		save(messages);
	}

	private void save(List<InviteMessage> messages) {
		prefs().edit().putString(KEY_MESSAGES, mGson.toJson(messages)).apply();
	}

	/** One file per IM user, read at each call because the IM login may come after construction. */
	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("hx_invites_" + EMChatManager.getInstance().getCurrentUser(),
				Context.MODE_PRIVATE);
	}
}
