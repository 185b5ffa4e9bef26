/*
 * Maps a report row to the report table through ORMLite: content, plus a type that defaults to 1,
 * added to the BaseSync fields. An instance is built empty and then filled by the editor or by
 * CREATOR from a parcel. It can also be built from a server JSON object, which adds the author's
 * name and a comments array. The parcel holds only the stored fields, written and read back in one
 * fixed order.
 */
package com.bellatro.teamoa.me.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A daily report of the user (t_report). A colleague's report is built from the JSON the server
 * pages out, with its author's name and the comments on it.
 */
@DatabaseTable(tableName = DBConfig.T_REPORT)
public class ReportInfo extends BaseSync {

	@DatabaseField(columnName = DBConfig.REPORT_CONTENT)
	private String content;
	@DatabaseField(columnName = DBConfig.REPORT_TYPE)
	private int type = 1;

	/** Author and comments of a colleague's report; not stored. */
	public String userName;
	public List<Comment> comments = new ArrayList<Comment>();

	public ReportInfo() {
	}

	/**
	 * Absent keys give empty strings and zero times, and a missing type falls back to 1. syncTime
	 * and syncState are not set from the JSON.
	 */
	public ReportInfo(JSONObject json) {
		id = json.optString("id");
		uid = json.optString("uid");
		companyId = json.optString("companyId");
		content = json.optString("content");
		type = json.optInt("type", 1);
		createTime = json.optLong("createTime");
		updateTime = json.optLong("updateTime");
		userName = json.optString("userName");
		// Each comment is linked to this report through setDailyId(id), so id must be assigned
		// before this loop runs. A missing comments array leaves the list empty.
		JSONArray array = json.optJSONArray("comments");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				Comment c = new Comment();
				c.id = o.optString("id");
				c.uid = o.optString("uid");
				c.createTime = o.optLong("createTime");
				c.setDailyId(id);
				c.setGrade(o.optInt("grade"));
				c.setComment(o.optString("comment"));
				c.setCreateBy(o.optString("createBy"));
				c.setDailyTime(o.optLong("dailyTime"));
				comments.add(c);
			}
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// This is the same char-to-int widening as in PlanInfo; the reader casts the value back to
		// char.
		dest.writeInt(syncState);
		dest.writeString(content);
		dest.writeInt(type);
	}

	public static final Creator<ReportInfo> CREATOR = new Creator<ReportInfo>() {

		@Override
		public ReportInfo createFromParcel(Parcel source) {
			ReportInfo info = new ReportInfo();
			info.id = source.readString();
			info.uid = source.readString();
			info.companyId = source.readString();
			info.createTime = source.readLong();
			info.updateTime = source.readLong();
			info.syncTime = source.readLong();
			info.syncState = (char) source.readInt();
			info.content = source.readString();
			// type is read last, matching its position as the last write in writeToParcel.
			info.type = source.readInt();
			return info;
		}

		@Override
		public ReportInfo[] newArray(int size) {
			return new ReportInfo[size];
		}
	};
}
