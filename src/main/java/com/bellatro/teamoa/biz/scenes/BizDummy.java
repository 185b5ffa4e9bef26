/*
 * A flat value filled from the server, with getters only; in the code here, only CREATOR assigns
 * its fields. Parcelling writes and reads the nine fields in one fixed order, so a new field has
 * to go in the same place in both writeToParcel and createFromParcel.
 */
package com.bellatro.teamoa.biz.scenes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A colleague's business as the server sends it, shown read-only.
 */
public class BizDummy implements Parcelable {

	private String id;
	private String bizName;
	private String bizMoney;
	private int bizstateId;
	/**
	 * important is a raw int here, not wrapped in a boolean getter as in Biz.
	 */
	private int important;
	private int taskCount;
	private String productNames;
	/**
	 * productCount is carried separately from productNames, so nothing here ties it to the number
	 * of names in that string.
	 */
	private int productCount;
	private String cusNames;

	public BizDummy() {
	}

	public String getId() {
		return id;
	}

	public String getBizName() {
		return bizName;
	}

	public String getBizMoney() {
		return bizMoney;
	}

	public int getBizstateId() {
		return bizstateId;
	}

	public int getImportant() {
		return important;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public String getProductNames() {
		return productNames;
	}

	public int getProductCount() {
		return productCount;
	}

	public String getCusNames() {
		return cusNames;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(bizName);
		dest.writeString(bizMoney);
		dest.writeInt(bizstateId);
		dest.writeInt(important);
		dest.writeInt(taskCount);
		dest.writeString(productNames);
		dest.writeInt(productCount);
		dest.writeString(cusNames);
	}

	public static final Creator<BizDummy> CREATOR = new Creator<BizDummy>() {

		@Override
		public BizDummy createFromParcel(Parcel source) {
			BizDummy b = new BizDummy();
			b.id = source.readString();
			b.bizName = source.readString();
			b.bizMoney = source.readString();
			b.bizstateId = source.readInt();
			b.important = source.readInt();
			b.taskCount = source.readInt();
			b.productNames = source.readString();
			b.productCount = source.readInt();
			b.cusNames = source.readString();
			return b;
		}

		@Override
		public BizDummy[] newArray(int size) {
			return new BizDummy[size];
		}
	};
}
