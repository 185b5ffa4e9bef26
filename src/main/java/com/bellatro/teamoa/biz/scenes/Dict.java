/*
 * A typed name entry stored by ORMLite in the dictionary table, with type and isDel as plain int
 * columns. isSelected is not a column but is parcelled, so a selection survives being passed in a
 * Parcel, while a database load leaves it false. writeToParcel and CREATOR mirror each other in
 * field order.
 */
package com.bellatro.teamoa.biz.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A dictionary entry of the company (t_dict), for example a customer group (type 8). isSelected
 * is the selection state in lists and is not stored.
 */
@DatabaseTable(tableName = DBConfig.T_DICT)
public class Dict extends BaseSync {

	@DatabaseField(columnName = DBConfig.DICT_IS_NAME)
	private String name;
	@DatabaseField(columnName = DBConfig.DICT_TYPE)
	public int type;
	@DatabaseField(columnName = DBConfig.DICT_IS_DEL)
	public int isDel;

	public boolean isSelected;

	public Dict() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeInt(isDel);
		// The boolean is written as 1 or 0, and on read any non-zero int counts as true.
		dest.writeInt(isSelected ? 1 : 0);
	}

	public static final Creator<Dict> CREATOR = new Creator<Dict>() {

		@Override
		public Dict createFromParcel(Parcel source) {
			Dict d = new Dict();
			d.id = source.readString();
			d.uid = source.readString();
			d.companyId = source.readString();
			d.createTime = source.readLong();
			d.updateTime = source.readLong();
			d.syncTime = source.readLong();
			// The char cast reverses the widening done by writeInt(syncState).
			d.syncState = (char) source.readInt();
			d.name = source.readString();
			d.type = source.readInt();
			d.isDel = source.readInt();
			d.isSelected = source.readInt() != 0;
			return d;
		}

		@Override
		public Dict[] newArray(int size) {
			return new Dict[size];
		}
	};
}
