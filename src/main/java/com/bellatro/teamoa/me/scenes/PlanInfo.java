/*
 * Maps a plan row to the plan table through ORMLite: one text column added to the BaseSync fields.
 * It is Parcelable so an activity can receive a plan to edit. writeToParcel and CREATOR must list
 * the same fields in the same order, because the parcel carries no field names.
 */
package com.bellatro.teamoa.me.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A work plan of the user (t_plan).
 */
@DatabaseTable(tableName = DBConfig.T_PLAN)
public class PlanInfo extends BaseSync {

	@DatabaseField(columnName = DBConfig.PLAN_CONTENT)
	private String content;

	public PlanInfo() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// syncState is a char and is widened to int here; createFromParcel casts it back to char.
		dest.writeInt(syncState);
		dest.writeString(content);
	}

	public static final Creator<PlanInfo> CREATOR = new Creator<PlanInfo>() {

		@Override
		public PlanInfo createFromParcel(Parcel source) {
			PlanInfo info = new PlanInfo();
			info.id = source.readString();
			info.uid = source.readString();
			info.companyId = source.readString();
			info.createTime = source.readLong();
			info.updateTime = source.readLong();
			info.syncTime = source.readLong();
			info.syncState = (char) source.readInt();
			info.content = source.readString();
			return info;
		}

		@Override
		public PlanInfo[] newArray(int size) {
			return new PlanInfo[size];
		}
	};
}
