/*
 * ORMLite row recording one phone call, holding the called customer's id and the dialled number on
 * top of BaseSync's fields.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One call made to a customer (t_statistical_phone), counted in the call figures.
 */
@DatabaseTable(tableName = DBConfig.T_STATISTICAL_PHONE)
public class StatisticalPhoneInfo extends BaseSync {

	/**
	 * A plain id string, not a foreign field, so no Customer object comes with the row.
	 */
	@DatabaseField(columnName = DBConfig.STATISTICAL_PHONE_CUSTOMERID)
	private String customerId;
	@DatabaseField(columnName = DBConfig.STATISTICAL_PHONE_MOBILE)
	private String mobile;

	public StatisticalPhoneInfo() {
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Returns the inherited companyId. No separate field backs it.
	 */
	public String getmCompanyId() {
		return companyId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
