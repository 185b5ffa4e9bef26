/*
 * An ORMLite row of t_customer that also arrives through Gson from customer sync data, where each
 * SerializedName gives the key. Two customers are equal when their ids match, and the hash follows
 * the id alone. As a Parcelable it writes the inherited sync fields, then all its own fields, then
 * the product list, and CREATOR reads them in the same order. Any field that is added or moved
 * must therefore change both methods alike. The product list is not a column, so it lives only in
 * memory and in parcels.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.product.scenes.Product;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A customer (t_customer). Serialized names are the keys of the customer sync rows.
 */
@DatabaseTable(tableName = DBConfig.T_CUSTOMER)
public class Customer extends Contacts {
	/**
	 * Chinese name; getFullName returns this field.
	 */
	@SerializedName("chName")
	@DatabaseField(columnName = DBConfig.CUSTOMER_CHINESENAME)
	public String chineseName;
	@SerializedName("enName")
	@DatabaseField(columnName = DBConfig.CONTACTS_ENGLISHNAME)
	public String englishName;
	@DatabaseField(columnName = DBConfig.CONTACTS_BIRTHDAY)
	public String birthday;
	/**
	 * The three e-mail slots arrive under the keys email1, email2 and email3.
	 */
	@SerializedName("email1")
	@DatabaseField(columnName = DBConfig.CUSTOMER_EMAILADDRESS)
	public String email1st;
	@SerializedName("email2")
	@DatabaseField(columnName = DBConfig.CONTACTS_EMAIL2ND)
	public String email2nd;
	@SerializedName("email3")
	@DatabaseField(columnName = DBConfig.CONTACTS_EMAIL3RD)
	public String email3rd;
	@DatabaseField(columnName = DBConfig.CUSTOMER_COMPANY)
	public String company;
	@DatabaseField(columnName = DBConfig.CONTACTS_DEPARTMENT)
	public String department;
	@DatabaseField(columnName = DBConfig.CONTACTS_JOB)
	public String job;
	/**
	 * Business card picture, received under the key cardPicUrl.
	 */
	@SerializedName("cardPicUrl")
	@DatabaseField(columnName = DBConfig.CUSTOMER_CARDPIC)
	public String cardPic;
	/**
	 * The phone fields arrive under lowercase keys such as mobilephone and officephone.
	 */
	@SerializedName("mobilephone")
	@DatabaseField(columnName = DBConfig.CUSTOMER_MOBILEPHONE)
	public String mobilePhone;
	@SerializedName("officephone")
	@DatabaseField(columnName = DBConfig.CUSTOMER_OFFICEPHONE)
	public String officePhone;
	@SerializedName("fax")
	@DatabaseField(columnName = DBConfig.CUSTOMER_FAXPHONE)
	public String faxPhone;
	@SerializedName("homephone")
	@DatabaseField(columnName = DBConfig.CONTACTS_HOMEPHONE)
	public String homePhone;
	@SerializedName("otherphone1st")
	@DatabaseField(columnName = DBConfig.CONTACTS_OTHERPHONE1ST)
	public String otherPhone1st;
	@SerializedName("otherphone2nd")
	@DatabaseField(columnName = DBConfig.CONTACTS_OTHERPHONE2ND)
	public String otherPhone2nd;
	@SerializedName("otherphone3rd")
	@DatabaseField(columnName = DBConfig.CONTACTS_OTHERPHONE3RD)
	public String otherPhone3rd;
	@SerializedName("companyaddress")
	@DatabaseField(columnName = DBConfig.CONTACTS_COMPANYADDRESS)
	public String companyAddress;
	/**
	 * Has no SerializedName, unlike companyAddress, and is parcelled right after it.
	 */
	@DatabaseField(columnName = DBConfig.CONTACTS_COMPANY_ADDRESS_DETAIL)
	public String companyAddressDetail;
	@SerializedName("companywebsite")
	@DatabaseField(columnName = DBConfig.CONTACTS_COMPANYWEBSITE)
	public String companyWebsite;
	@DatabaseField(columnName = DBConfig.CONTACTS_REMARK)
	public String remark;
	@DatabaseField(columnName = DBConfig.CONTACTS_AVATAR)
	public String avatarurl;
	/**
	 * Arrives under the key businesscardid, although the field is named nameCardId.
	 */
	@SerializedName("businesscardid")
	@DatabaseField(columnName = DBConfig.CUSTOMER_BIZ_CARD_ID)
	public String nameCardId;
	@DatabaseField(columnName = DBConfig.CONTACTS_EXT_FILED)
	public String extField;
	@DatabaseField(columnName = DBConfig.CONTACTS_EXT)
	public String ext;
	@DatabaseField(columnName = DBConfig.CONTACTS_GROUP_ID)
	public String groupId;
	@DatabaseField(columnName = DBConfig.CONTACTS_SEX)
	public String sex;
	@DatabaseField(columnName = DBConfig.CONTACTS_DATE)
	public String date;
	@DatabaseField(columnName = DBConfig.CONTACTS_PHONE_TYPE)
	public String phoneType;
	@DatabaseField(columnName = DBConfig.CONTACTS_MOBILE_TYPE)
	public String mobileType;
	@DatabaseField(columnName = DBConfig.CONTACTS_QQ)
	public String qq;
	@DatabaseField(columnName = DBConfig.CONTACTS_HOMEPAGE)
	public String homepage;
	@DatabaseField(columnName = DBConfig.CONTACTS_COUNTRY)
	public String country;
	@DatabaseField(columnName = DBConfig.CONTACTS_PROVINCE)
	public String province;
	@DatabaseField(columnName = DBConfig.CONTACTS_CITY)
	public String city;
	@DatabaseField(columnName = DBConfig.CONTACTS_CUSTOMER_FROM)
	public String customerFrom;
	/**
	 * Integer rather than int, so a missing value stays null. For the same reason it is parcelled
	 * with writeValue.
	 */
	@DatabaseField(columnName = DBConfig.CONTACTS_FILING_STATUS)
	public Integer filingStatus;
	/**
	 * Latitude and longitude are kept as strings, so a missing coordinate is null rather than 0.
	 */
	@DatabaseField(columnName = DBConfig.CONTACTS_LATITUDE)
	public String latitude;
	@DatabaseField(columnName = DBConfig.CONTACTS_LONGITUDE)
	public String longitude;
	/**
	 * A nullable Long, parcelled with writeValue like filingStatus.
	 */
	@DatabaseField(columnName = DBConfig.CONTACTS_REGRESS_TIME)
	public Long regressTime;
	@DatabaseField(columnName = DBConfig.CUSTOMER_CONTACTID)
	public String contactId;

	/** The customer's products; not a column. */
	private ArrayList<Product> products;

	/**
	 * The no-argument constructor that ORMLite, Gson and CREATOR use to create instances.
	 */
	public Customer() {
	}

	/**
	 * Only the Chinese name counts, so a customer that has only an English name yields null here.
	 */
	@Override
	public String getFullName() {
		return chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail1st() {
		return email1st;
	}

	public void setEmail1st(String email1st) {
		this.email1st = email1st;
	}

	public String getEmail2nd() {
		return email2nd;
	}

	public void setEmail2nd(String email2nd) {
		this.email2nd = email2nd;
	}

	public String getEmail3rd() {
		return email3rd;
	}

	public void setEmail3rd(String email3rd) {
		this.email3rd = email3rd;
	}

	public String getDepartment() {
		return department;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getFaxPhone() {
		return faxPhone;
	}

	public void setFaxPhone(String faxPhone) {
		this.faxPhone = faxPhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getOtherPhone1st() {
		return otherPhone1st;
	}

	public void setOtherPhone1st(String otherPhone1st) {
		this.otherPhone1st = otherPhone1st;
	}

	public String getOtherPhone2nd() {
		return otherPhone2nd;
	}

	public void setOtherPhone2nd(String otherPhone2nd) {
		this.otherPhone2nd = otherPhone2nd;
	}

	public String getOtherPhone3rd() {
		return otherPhone3rd;
	}

	public void setOtherPhone3rd(String otherPhone3rd) {
		this.otherPhone3rd = otherPhone3rd;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public void setCompanyWebsite(String companyWebsite) {
		this.companyWebsite = companyWebsite;
	}

	public String getRemark() {
		return remark;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	/**
	 * Hashes the id alone, in step with equals; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Uses getClass rather than instanceof, so an instance of a Customer subclass never equals
		// a plain Customer.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Customer other = (Customer) o;
		// Only the id is compared. A customer rebuilt from a parcel equals the original even if
		// other fields changed, and two customers with null ids are equal.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The first seven values are the inherited BaseSync fields, in the same order as in
		// Comment.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// syncState goes out as an int and is read back through a char cast.
		dest.writeInt(syncState);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(birthday);
		dest.writeString(email1st);
		dest.writeString(email2nd);
		dest.writeString(email3rd);
		dest.writeString(company);
		dest.writeString(department);
		dest.writeString(job);
		dest.writeString(cardPic);
		dest.writeString(mobilePhone);
		dest.writeString(officePhone);
		dest.writeString(faxPhone);
		dest.writeString(homePhone);
		dest.writeString(otherPhone1st);
		dest.writeString(otherPhone2nd);
		dest.writeString(otherPhone3rd);
		dest.writeString(companyAddress);
		dest.writeString(companyAddressDetail);
		dest.writeString(companyWebsite);
		dest.writeString(remark);
		dest.writeString(avatarurl);
		dest.writeString(nameCardId);
		dest.writeString(extField);
		dest.writeString(ext);
		dest.writeString(groupId);
		dest.writeString(sex);
		dest.writeString(date);
		dest.writeString(phoneType);
		dest.writeString(mobileType);
		dest.writeString(qq);
		dest.writeString(homepage);
		dest.writeString(country);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(customerFrom);
		// writeValue writes a type tag before the value, so a null filingStatus survives the round
		// trip and readValue restores it.
		dest.writeValue(filingStatus);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeValue(regressTime);
		dest.writeString(contactId);
		// Written last. A null list is written as length -1, which createTypedArrayList turns back
		// into null.
		dest.writeTypedList(products);
	}

	/**
	 * Parcel finds this object by the name CREATOR to rebuild customers.
	 */
	public static final Creator<Customer> CREATOR = new Creator<Customer>() {

		@Override
		public Customer createFromParcel(Parcel source) {
			// Reads must follow writeToParcel field for field. One missing read shifts every later
			// field; skipping department, for example, would put job into department.
			Customer c = new Customer();
			c.id = source.readString();
			c.uid = source.readString();
			c.companyId = source.readString();
			c.createTime = source.readLong();
			c.updateTime = source.readLong();
			c.syncTime = source.readLong();
			// The value was written with writeInt and is narrowed back through a char cast.
			c.syncState = (char) source.readInt();
			c.chineseName = source.readString();
			c.englishName = source.readString();
			c.birthday = source.readString();
			c.email1st = source.readString();
			c.email2nd = source.readString();
			c.email3rd = source.readString();
			c.company = source.readString();
			c.department = source.readString();
			c.job = source.readString();
			c.cardPic = source.readString();
			c.mobilePhone = source.readString();
			c.officePhone = source.readString();
			c.faxPhone = source.readString();
			c.homePhone = source.readString();
			c.otherPhone1st = source.readString();
			c.otherPhone2nd = source.readString();
			c.otherPhone3rd = source.readString();
			c.companyAddress = source.readString();
			c.companyAddressDetail = source.readString();
			c.companyWebsite = source.readString();
			c.remark = source.readString();
			c.avatarurl = source.readString();
			c.nameCardId = source.readString();
			c.extField = source.readString();
			c.ext = source.readString();
			c.groupId = source.readString();
			c.sex = source.readString();
			c.date = source.readString();
			c.phoneType = source.readString();
			c.mobileType = source.readString();
			c.qq = source.readString();
			c.homepage = source.readString();
			c.country = source.readString();
			c.province = source.readString();
			c.city = source.readString();
			c.customerFrom = source.readString();
			// readValue returns Object, so the cast restores either the Integer or null.
			c.filingStatus = (Integer) source.readValue(Integer.class.getClassLoader());
			c.latitude = source.readString();
			c.longitude = source.readString();
			c.regressTime = (Long) source.readValue(Long.class.getClassLoader());
			c.contactId = source.readString();
			// Product.CREATOR rebuilds each product, so it must read exactly what Product writes.
			c.products = source.createTypedArrayList(Product.CREATOR);
			return c;
		}

		@Override
		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};
}
