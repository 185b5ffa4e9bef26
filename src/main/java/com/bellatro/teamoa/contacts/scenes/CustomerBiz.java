/*
 * ORMLite row of the customer–business link table, joining one Biz to one Customer on top of the
 * sync fields inherited from BaseSync.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link of a business to one of its customers.
 */
@DatabaseTable(tableName = DBConfig.T_CUSTOMER_BIZ)
public class CustomerBiz extends BaseSync {

	/**
	 * With foreign = true the column holds only the Biz id, so a loaded Biz has its id but may
	 * have no other fields until it is refreshed.
	 */
	@DatabaseField(columnName = DBConfig.FOREIGN_BIZ_ID, foreign = true)
	public Biz biz;
	@DatabaseField(columnName = DBConfig.FOREIGN_CUSTOMER_ID, foreign = true)
	public Customer customer;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
