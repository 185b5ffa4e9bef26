/*
 * Builds one work share from a JSON object of the share list reply, including its picture urls and
 * its comments in array order. Through the opt getters, missing strings become empty strings and
 * missing times become 0.
 */
package com.bellatro.teamoa.schedule.scenes;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A work share of a colleague as the share list pages it out, with its pictures and comments.
 */
public class WorkShareInfo {

	public String id;
	public String uid;
	public String userName;
	public String avatarUrl;
	public String content;
	/**
	 * Never null after construction, because a missing picUrls array gives a zero-length array.
	 */
	public String[] picUrls;
	public long createTime;
	public List<WorkShareComments> mList = new ArrayList<WorkShareComments>();

	/**
	 * A comment on a share; destUid and destUserName name the comment it answers, if any.
	 */
	public static class WorkShareComments {
		public String workShareId;
		public String commentContent;
		public String fromUid;
		public String fromUserName;
		public String destUid;
		public String destUserName;
		public long createTime;
	}

	public WorkShareInfo(Context context, JSONObject json) {
		id = json.optString("id");
		uid = json.optString("uid");
		userName = json.optString("userName");
		avatarUrl = json.optString("avatarUrl");
		content = json.optString("content");
		createTime = json.optLong("createTime");
		JSONArray pics = json.optJSONArray("picUrls");
		picUrls = new String[pics == null ? 0 : pics.length()];
		for (int i = 0; i < picUrls.length; i++) {
			picUrls[i] = pics.optString(i);
		}
		JSONArray comments = json.optJSONArray("comments");
		if (comments != null) {
			for (int i = 0; i < comments.length(); i++) {
				JSONObject o = comments.optJSONObject(i);
				WorkShareComments c = new WorkShareComments();
				// A comment without its own workShareId takes the share's id.
				c.workShareId = o.optString("workShareId", id);
				c.commentContent = o.optString("commentContent");
				c.fromUid = o.optString("fromUid");
				c.fromUserName = o.optString("fromUserName");
				// An absent key or a JSON null gives Java null rather than optString's text. A
				// null destUserName therefore marks a comment that answers no one, which the share
				// adapter relies on.
				c.destUid = o.has("destUid") && !o.isNull("destUid") ? o.optString("destUid") : null;
				c.destUserName = o.has("destUserName") && !o.isNull("destUserName") ? o.optString("destUserName") : null;
				c.createTime = o.optLong("createTime");
				mList.add(c);
			}
		}
	}
}
