/*
 * ORMLite row of a resource-pool lead that Gson can also fill from JSON and that moves between
 * screens as a Parcelable. Only type, status and operTime have setters. All other fields are
 * read-only from outside. The last five text getters return empty strings instead of null.
 * convertToCustomer copies the contact details into a new Customer owned by the signed-in account.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.utils.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A lead of the resource pool (t_resource). status 1 means someone has taken it; type is the
 * last pool operation and operTime its time.
 */
@DatabaseTable(tableName = DBConfig.T_RESOURCE)
public class Opportunity extends BaseSync {

	@DatabaseField(columnName = DBConfig.OPPORTUNITY_CHNAME)
	private String userName;
	@DatabaseField(columnName = DBConfig.CONTACTS_ENGLISHNAME)
	private String englishName;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_EMAIL)
	private String email;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_COMPANY)
	private String company;
	@DatabaseField(columnName = DBConfig.CONTACTS_DEPARTMENT)
	private String department;
	@DatabaseField(columnName = DBConfig.CONTACTS_JOB)
	private String job;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_MOBILE)
	private String mobile;
	/**
	 * Gson reads this value from the lowercase JSON key companywebsite, while the column name
	 * comes from DBConfig. Fields without the annotation use their own names as JSON keys.
	 */
	@SerializedName("companywebsite")
	@DatabaseField(columnName = DBConfig.CONTACTS_COMPANYWEBSITE)
	private String companyWebsite;
	/**
	 * Likewise, the JSON key here is companyaddress.
	 */
	@SerializedName("companyaddress")
	@DatabaseField(columnName = DBConfig.CONTACTS_COMPANYADDRESS)
	private String companyAddress;
	@DatabaseField(columnName = DBConfig.CONTACTS_REMARK)
	private String remark;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_AVATAR)
	private String avatarurl;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_CARD_PIC)
	private String cardPic;
	@DatabaseField(columnName = DBConfig.CONTACTS_CUSTOMER_FROM)
	private String customerFrom;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_RESOURCE_ID)
	private String resourceId;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_CUSTOMER_ID)
	private String customerId;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_TYPE)
	private int type;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_STATUS)
	private int status;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_OPERTIME)
	private long operTime;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_ISDEL)
	private int isDel;
	@DatabaseField(columnName = "customerPlatform")
	private String customerPlatform;
	@DatabaseField(columnName = "version")
	private String version;
	@DatabaseField(columnName = DBConfig.OPPORTUNITY_MESSAGE)
	private String message;
	@DatabaseField(columnName = "customerLevel")
	private String customerLevel;
	@DatabaseField(columnName = "customerCode")
	private String customerCode;

	public Opportunity() {
	}

	/**
	 * Returns the same value as getUserName.
	 */
	public String getFullName() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public String getEmail() {
		return email;
	}

	public String getCompany() {
		return company;
	}

	public String getDepartment() {
		return department;
	}

	public String getJob() {
		return job;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public String getRemark() {
		return remark;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getCardPic() {
		return cardPic;
	}

	public String getCustomerFrom() {
		return customerFrom;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getOperTime() {
		return operTime;
	}

	public void setOperTime(long operTime) {
		this.operTime = operTime;
	}

	public String getCustomerPlatform() {
		// Example: a lead with no platform yields "", so callers can concatenate or compare
		// without a null check. The four getters below behave the same way.
		return customerPlatform == null ? "" : customerPlatform;
	}

	public String getVersion() {
		return version == null ? "" : version;
	}

	public String getMessage() {
		return message == null ? "" : message;
	}

	public String getCustomerLevel() {
		return customerLevel == null ? "" : customerLevel;
	}

	public String getCustomerCode() {
		return customerCode == null ? "" : customerCode;
	}

	/**
	 * A new customer of the current account filled from the lead.
	 */
	public static Customer convertToCustomer(Opportunity opportunity) {
		// Reads the signed-in account on each call, so the new customer gets that account's uid
		// and company, not the lead's.
		Account account = Account.getAccount(NoteApplication.getInstance());
		Customer c = new Customer();
		// A fresh UUID, so converting the same lead twice gives two distinct customers.
		c.id = StringUtils.getUUID();
		c.uid = account.getUid();
		c.companyId = account.getCompanyId();
		// userName becomes the customer's chineseName. Phone, email and avatar go through setters,
		// and the other fields are assigned directly.
		c.chineseName = opportunity.userName;
		c.englishName = opportunity.englishName;
		c.company = opportunity.company;
		c.department = opportunity.department;
		c.job = opportunity.job;
		c.setMobilePhone(opportunity.mobile);
		c.setEmail1st(opportunity.email);
		c.companyWebsite = opportunity.companyWebsite;
		c.companyAddress = opportunity.companyAddress;
		c.remark = opportunity.remark;
		c.setAvatarurl(opportunity.avatarurl);
		c.cardPic = opportunity.cardPic;
		c.customerFrom = opportunity.customerFrom;
		// Pool data such as resourceId, customerId, type, status and operTime is not copied. The
		// customer is only built here, not stored.
		return c;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Inherited fields first, then the lead's own fields in declaration order.
		// createFromParcel must read the same sequence.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// Written as an int, read back with a cast to char.
		dest.writeInt(syncState);
		dest.writeString(userName);
		dest.writeString(englishName);
		dest.writeString(email);
		dest.writeString(company);
		dest.writeString(department);
		dest.writeString(job);
		dest.writeString(mobile);
		dest.writeString(companyWebsite);
		dest.writeString(companyAddress);
		dest.writeString(remark);
		dest.writeString(avatarurl);
		dest.writeString(cardPic);
		dest.writeString(customerFrom);
		dest.writeString(resourceId);
		dest.writeString(customerId);
		dest.writeInt(type);
		dest.writeInt(status);
		// operTime is a long and needs writeLong and readLong at the matching position.
		dest.writeLong(operTime);
		dest.writeInt(isDel);
		dest.writeString(customerPlatform);
		dest.writeString(version);
		dest.writeString(message);
		dest.writeString(customerLevel);
		dest.writeString(customerCode);
	}

	public static final Creator<Opportunity> CREATOR = new Creator<Opportunity>() {

		@Override
		public Opportunity createFromParcel(Parcel source) {
			// Reads values back in writeToParcel's order. One shifted read would mix up every
			// later string.
			Opportunity o = new Opportunity();
			o.id = source.readString();
			o.uid = source.readString();
			o.companyId = source.readString();
			o.createTime = source.readLong();
			o.updateTime = source.readLong();
			o.syncTime = source.readLong();
			o.syncState = (char) source.readInt();
			o.userName = source.readString();
			o.englishName = source.readString();
			o.email = source.readString();
			o.company = source.readString();
			o.department = source.readString();
			o.job = source.readString();
			o.mobile = source.readString();
			o.companyWebsite = source.readString();
			o.companyAddress = source.readString();
			o.remark = source.readString();
			o.avatarurl = source.readString();
			o.cardPic = source.readString();
			o.customerFrom = source.readString();
			o.resourceId = source.readString();
			o.customerId = source.readString();
			o.type = source.readInt();
			o.status = source.readInt();
			o.operTime = source.readLong();
			o.isDel = source.readInt();
			o.customerPlatform = source.readString();
			o.version = source.readString();
			o.message = source.readString();
			o.customerLevel = source.readString();
			o.customerCode = source.readString();
			return o;
		}

		@Override
		public Opportunity[] newArray(int size) {
			return new Opportunity[size];
		}
	};
}
