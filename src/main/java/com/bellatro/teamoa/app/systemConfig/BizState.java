/*
 * Describes one business-state row in t_biz_state, adding a code and a name to the sync fields
 * inherited from BaseSync. Identity rests on id alone. The Parcelable methods copy id, uid,
 * company id, code, name and update time in a fixed order.
 */
package com.bellatro.teamoa.app.systemConfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.teamoa.base.service.BaseSync;

/**
 * 表名 : t_biz_state 描述 : 业务状态.
 */
@DatabaseTable(tableName = "t_biz_state")
public class BizState extends BaseSync implements Parcelable {

	/**
	 * Codes for the done and lost states; no other code has a named constant here.
	 */
	public static final int CODE_DONE = 6; // 业务状态 - 完成
	public static final int CODE_LOST = 7; // 业务状态 - 流失

	@DatabaseField(columnName = "code")
	private int code;
	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * Selection flag with no database column, and it is not written to the parcel.
	 */
	public boolean isCheck;

	public BizState() {
		super();
	}

	/**
	 * Sets uid and leaves id unset.
	 */
	public BizState(int code, String name, String uid) {
		super();
		this.code = code;
		this.name = name;
		this.uid = uid;
	}

	/**
	 * Sets id and leaves uid unset.
	 */
	public BizState(String id, int code, String name) {
		super();
		this.code = code;
		this.name = name;
		this.id = id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {

		// Matches equals: two states with the same id, or both with a null id, hash and compare
		// equal whatever their code or name.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BizState other = (BizState) obj;
		if (id == null ? other.id != null : !id.equals(other.id))
			return false;
		return true;
	}

	public static final Creator<BizState> CREATOR = new Creator<BizState>() {

		@Override
		public BizState[] newArray(int size) {
			return new BizState[size];
		}

		@Override
		public BizState createFromParcel(Parcel source) {
			// Reads must follow writeToParcel's order exactly: string, string, string, int,
			// string, long. Reordering either side shifts every later field; createTime, syncTime,
			// syncState and isCheck are not carried.
			BizState bs = new BizState();
			bs.id = source.readString();
			bs.uid = source.readString();
			bs.companyId = source.readString();
			bs.code = source.readInt();
			bs.name = source.readString();
			bs.updateTime = source.readLong();

			return bs;

		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeInt(code);
		dest.writeString(name);
		dest.writeLong(updateTime);

	}

	@Override
	public String toString() {
		return "BizState [code=" + code + ", name=" + name + ", id=" + id + ", uid=" + uid + ", companyId="
				+ companyId + ", createTime=" + createTime + ", updateTime=" + updateTime + ", syncTime=" + syncTime
				+ ", syncState=" + syncState + "]";
	}

}
