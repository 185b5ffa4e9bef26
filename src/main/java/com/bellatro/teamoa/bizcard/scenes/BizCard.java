/*
 * Holds one scanned business card: 21 ORMLite columns plus the sync fields of BaseSync, and an
 * unstored recognitionStatus. getPhones and getEmails expose the numbers and addresses keyed by
 * label string id. convertToCustomer copies the card into a new Customer of the current account,
 * and isCustomer asks ContactsScene whether a customer points at this card. writeToParcel and
 * CREATOR move every field, recognitionStatus included, between screens and must keep the same
 * order.
 */
package com.bellatro.teamoa.bizcard.scenes;

import android.os.Parcel;
import android.util.SparseArray;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A scanned business card (t_biz_card). recognitionStatus is the result of the card analysis
 * (0 failed) and is not stored.
 */
@DatabaseTable(tableName = DBConfig.T_BIZ_CARD)
public class BizCard extends BaseSync {

	/**
	 * Each of the 21 annotated fields below maps to one DBConfig column; a new field needs a
	 * column constant here and a slot in both writeToParcel and CREATOR to survive a screen
	 * change.
	 */
	@DatabaseField(columnName = DBConfig.BIZ_CARD_CHINESENAME)
	private String chineseName;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_ENGLISHNAME)
	private String englishName;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_COMPANY)
	private String company;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_JOB)
	private String job;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_DEPARTMENT)
	private String department;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_COMPANY_WEBSITE)
	private String companyWebsite;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_HOMEPAGE)
	private String homePage;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_COMPANY_ADDRESS)
	private String companyAddress;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_BIRTHDAY)
	private String birthday;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_REMARK)
	private String remark;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_CARDPIC)
	private String cardPic;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_MOBILEPHONE)
	private String mobilePhone;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_OFFICEPHONE)
	private String officePhone;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_FAXPHONE)
	private String faxPhone;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_HOMEPHONE)
	private String homePhone;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_OTHERPHONE1ST)
	private String otherPhone1st;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_OTHERPHONE2ND)
	private String otherPhone2nd;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_OTHERPHONE3RD)
	private String otherPhone3rd;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_EMAILADDRESS)
	private String emailAddress;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_EMAIL2ND)
	private String email2nd;
	@DatabaseField(columnName = DBConfig.BIZ_CARD_EMAIL3RD)
	private String email3rd;

	/**
	 * It has no setter here; the parcel carries it as the last int, so a card passed to another
	 * screen keeps its status.
	 */
	private int recognitionStatus;

	public BizCard() {
	}

	/**
	 * Only the Chinese name counts, so a card with just an English name has a null full name.
	 */
	public String getFullName() {
		return chineseName;
	}

	public int getRecognitionStatus() {
		return recognitionStatus;
	}

	/**
	 * Whether a customer has been made from this card.
	 */
	public boolean isCustomer() {
		// Looks up a customer by this card's id through the ContactsScene singleton; a customer
		// counts as found when the returned object's id is non-null.
		Customer c = ContactsScene.getInstance(NoteApplication.getInstance()).queryCustomersByCardId(id);
		return c.id != null;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public void setCompanyWebsite(String companyWebsite) {
		this.companyWebsite = companyWebsite;
	}

	public String getHomePage() {
		return homePage;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCardPic() {
		return cardPic;
	}

	public void setCardPic(String cardPic) {
		this.cardPic = cardPic;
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

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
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

	/**
	 * The phone numbers keyed by their label string id; a missing number is "".
	 */
	public SparseArray<String> getPhones() {
		// SparseArray keeps its keys sorted, so iteration follows the numeric order of the label
		// resource ids rather than the order of these puts; all seven labels are always present.
		SparseArray<String> phones = new SparseArray<String>();
		phones.put(R.string.text_profile_mobile, nonNull(mobilePhone));
		phones.put(R.string.text_profile_office_phone, nonNull(officePhone));
		phones.put(R.string.text_profile_fax_phone, nonNull(faxPhone));
		phones.put(R.string.text_profile_home_phone, nonNull(homePhone));
		phones.put(R.string.text_profile_other_phone1, nonNull(otherPhone1st));
		phones.put(R.string.text_profile_other_phone2, nonNull(otherPhone2nd));
		phones.put(R.string.text_profile_other_phone3, nonNull(otherPhone3rd));
		return phones;
	}

	/**
	 * The email addresses keyed by their label string id; a missing address is "".
	 */
	public SparseArray<String> getEmails() {
		// Also keyed by resource id, so iteration follows the ids' numeric order; all three labels
		// are always present.
		SparseArray<String> emails = new SparseArray<String>();
		emails.put(R.string.text_profile_email, nonNull(emailAddress));
		emails.put(R.string.text_profile_email2, nonNull(email2nd));
		emails.put(R.string.text_profile_email3, nonNull(email3rd));
		return emails;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * A new customer of the current account filled from the card, in the given customer group.
	 */
	public static Customer convertToCustomer(BizCard card, Dict dict) {
		// Uses the logged-in account rather than the card's uid, so the customer belongs to
		// whoever is signed in.
		Account account = Account.getAccount(NoteApplication.getInstance());
		Customer c = new Customer();
		// A fresh UUID on each call, so converting the same card twice yields two customers
		// sharing one nameCardId.
		c.id = StringUtils.getUUID();
		c.uid = account.getUid();
		c.companyId = account.getCompanyId();
		// A null dict leaves groupId null. Only the account, group and card fields are filled;
		// sync state, create and update times and extField stay at their defaults.
		c.groupId = dict != null ? dict.id : null;
		c.nameCardId = card.id;
		c.chineseName = card.chineseName;
		c.englishName = card.englishName;
		c.company = card.company;
		c.job = card.job;
		c.department = card.department;
		c.companyWebsite = card.companyWebsite;
		c.homepage = card.homePage;
		c.companyAddress = card.companyAddress;
		c.birthday = card.birthday;
		c.remark = card.remark;
		c.cardPic = card.cardPic;
		c.setMobilePhone(card.mobilePhone);
		c.setOfficePhone(card.officePhone);
		c.setFaxPhone(card.faxPhone);
		c.homePhone = card.homePhone;
		c.otherPhone1st = card.otherPhone1st;
		c.otherPhone2nd = card.otherPhone2nd;
		c.otherPhone3rd = card.otherPhone3rd;
		c.setEmail1st(card.emailAddress);
		c.email2nd = card.email2nd;
		c.email3rd = card.email3rd;
		return c;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly: three strings, three longs, one
		// int, 21 strings, then recognitionStatus. Inserting a field on one side only shifts every
		// later value.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// syncState goes out as an int and is cast back to char when read.
		dest.writeInt(syncState);
		dest.writeString(chineseName);
		dest.writeString(englishName);
		dest.writeString(company);
		dest.writeString(job);
		dest.writeString(department);
		dest.writeString(companyWebsite);
		dest.writeString(homePage);
		dest.writeString(companyAddress);
		dest.writeString(birthday);
		dest.writeString(remark);
		dest.writeString(cardPic);
		dest.writeString(mobilePhone);
		dest.writeString(officePhone);
		dest.writeString(faxPhone);
		dest.writeString(homePhone);
		dest.writeString(otherPhone1st);
		dest.writeString(otherPhone2nd);
		dest.writeString(otherPhone3rd);
		dest.writeString(emailAddress);
		dest.writeString(email2nd);
		dest.writeString(email3rd);
		dest.writeInt(recognitionStatus);
	}

	public static final Creator<BizCard> CREATOR = new Creator<BizCard>() {

		@Override
		public BizCard createFromParcel(Parcel source) {
			// Built with the no-arg constructor, then filled in the same order as writeToParcel.
			BizCard b = new BizCard();
			b.id = source.readString();
			b.uid = source.readString();
			b.companyId = source.readString();
			b.createTime = source.readLong();
			b.updateTime = source.readLong();
			b.syncTime = source.readLong();
			b.syncState = (char) source.readInt();
			b.chineseName = source.readString();
			b.englishName = source.readString();
			b.company = source.readString();
			b.job = source.readString();
			b.department = source.readString();
			b.companyWebsite = source.readString();
			b.homePage = source.readString();
			b.companyAddress = source.readString();
			b.birthday = source.readString();
			b.remark = source.readString();
			b.cardPic = source.readString();
			b.mobilePhone = source.readString();
			b.officePhone = source.readString();
			b.faxPhone = source.readString();
			b.homePhone = source.readString();
			b.otherPhone1st = source.readString();
			b.otherPhone2nd = source.readString();
			b.otherPhone3rd = source.readString();
			b.emailAddress = source.readString();
			b.email2nd = source.readString();
			b.email3rd = source.readString();
			b.recognitionStatus = source.readInt();
			return b;
		}

		@Override
		public BizCard[] newArray(int size) {
			return new BizCard[size];
		}
	};
}
