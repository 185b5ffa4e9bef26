/*
 * Stores a remark text against its Biz; Gson reads the text from "remarkContent", and ORMLite
 * stores the biz as a foreign id column. Parcelling writes the BaseSync fields, then the text,
 * then the whole Biz via writeParcelable, and CREATOR reads them back in that order.
 */
package com.bellatro.teamoa.biz.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A remark on a business (t_biz_remark).
 */
@DatabaseTable(tableName = DBConfig.T_BIZ_REMARK)
public class BizRemark extends BaseSync {

	@SerializedName("remarkContent")
	@DatabaseField(columnName = DBConfig.BIZ_REMARK)
	private String remark;
	/**
	 * No foreignAutoRefresh, so a query loads only the id of the Biz.
	 */
	@DatabaseField(columnName = DBConfig.FOREIGN_BIZ_ID, foreign = true)
	private Biz biz;

	public BizRemark() {
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Biz getBiz() {
		return biz;
	}

	public void setBiz(Biz biz) {
		this.biz = biz;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
		dest.writeString(remark);
		// writeParcelable records the class name and writes a null marker for a null biz, which
		// reads back as null; the Biz class loader is passed on read so that the name resolves.
		dest.writeParcelable(biz, flags);
	}

	public static final Creator<BizRemark> CREATOR = new Creator<BizRemark>() {

		@Override
		public BizRemark createFromParcel(Parcel source) {
			BizRemark r = new BizRemark();
			r.id = source.readString();
			r.uid = source.readString();
			r.companyId = source.readString();
			r.createTime = source.readLong();
			r.updateTime = source.readLong();
			r.syncTime = source.readLong();
			r.syncState = (char) source.readInt();
			r.remark = source.readString();
			r.biz = source.readParcelable(Biz.class.getClassLoader());
			return r;
		}

		@Override
		public BizRemark[] newArray(int size) {
			return new BizRemark[size];
		}
	};
}
