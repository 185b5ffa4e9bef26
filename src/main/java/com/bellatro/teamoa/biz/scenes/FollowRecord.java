/*
 * One entry in a business's follow-up history, stored by ORMLite. All eight of its own fields are
 * plain columns; the business is referenced by the id string in businessId rather than by a
 * foreign Biz, so loading a record never loads its Biz. Parcelling writes the BaseSync fields and
 * then the eight own fields, and CREATOR reads them back in the same order.
 */
package com.bellatro.teamoa.biz.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A follow-up entry of a business (t_follow_record). followType: 7 note, 1001 check-in, 1002
 * charger, 1003 state, 1004/1005 important off/on, 1006 task, 1007 customers, 1008 created.
 */
@DatabaseTable(tableName = DBConfig.T_FOLLOWRECORD)
public class FollowRecord extends BaseSync {

	/**
	 * Stored as a bare int with no check in this class, so any value, including codes not listed
	 * above, round-trips unchanged.
	 */
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_TYPE)
	private int followType;
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_NAME)
	private String followName;
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_CONTENT)
	private String recordContent;
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_USERID)
	private String createUserId;
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_USER_NAME)
	private String createUserName;
	/**
	 * A plain string rather than a foreign field, so ORMLite neither loads nor checks the
	 * business; it holds whatever id was set.
	 */
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_BUSINESS_ID)
	private String businessId;
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_ADRESS)
	private String address;
	@DatabaseField(columnName = DBConfig.FOLLOW_RECORD_PICURL)
	private String picUrl;

	public FollowRecord() {
	}

	public int getFollowType() {
		return followType;
	}

	public void setFollowType(int followType) {
		this.followType = followType;
	}

	public String getFollowName() {
		return followName;
	}

	public void setFollowName(String followName) {
		this.followName = followName;
	}

	public String getRecordContent() {
		return recordContent;
	}

	public void setRecordContent(String recordContent) {
		this.recordContent = recordContent;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPicUrl() {
		return picUrl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// syncState goes out as an int and is cast back to char when read.
		dest.writeInt(syncState);
		dest.writeInt(followType);
		dest.writeString(followName);
		dest.writeString(recordContent);
		dest.writeString(createUserId);
		dest.writeString(createUserName);
		dest.writeString(businessId);
		dest.writeString(address);
		// writeString keeps nulls, so a null address or picUrl reads back as null, not "".
		dest.writeString(picUrl);
	}

	public static final Creator<FollowRecord> CREATOR = new Creator<FollowRecord>() {

		@Override
		public FollowRecord createFromParcel(Parcel source) {
			FollowRecord r = new FollowRecord();
			r.id = source.readString();
			r.uid = source.readString();
			r.companyId = source.readString();
			r.createTime = source.readLong();
			r.updateTime = source.readLong();
			r.syncTime = source.readLong();
			r.syncState = (char) source.readInt();
			r.followType = source.readInt();
			r.followName = source.readString();
			r.recordContent = source.readString();
			r.createUserId = source.readString();
			r.createUserName = source.readString();
			r.businessId = source.readString();
			r.address = source.readString();
			// Reads must follow the exact write order above; swapping two string reads would
			// silently exchange their values instead of failing.
			r.picUrl = source.readString();
			return r;
		}

		@Override
		public FollowRecord[] newArray(int size) {
			return new FollowRecord[size];
		}
	};
}
