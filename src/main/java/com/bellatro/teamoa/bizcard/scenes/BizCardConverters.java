/*
 * Maps one synced card record onto a new BizCard. appid becomes the local id, cardUrl the picture,
 * email1st the first address and fax the fax number.
 */
package com.bellatro.teamoa.bizcard.scenes;

/**
 * A business card row in the keys of the card sync; getBizCard turns it into the local entity.
 */
public class BizCardConverters {

	private String uid;
	private String appid;
	private String chName;
	private String enName;
	private String birthday;
	private String cardUrl;
	private String email1st;
	private String email2nd;
	private String email3rd;
	private String company;
	private String department;
	private String job;
	private String mobilephone;
	private String homephone;
	private String officephone;
	private String fax;
	private String otherPhone1st;
	private String otherPhone2nd;
	private String otherPhone3rd;
	private String companyAddress;
	private String companyWebsite;
	private String companyId;
	private long createtime;
	private long updatetime;

	/**
	 * No homepage or remark keys exist here, so those stay null on the result, as do syncTime,
	 * syncState and recognitionStatus at their defaults.
	 */
	public BizCard getBizCard() {
		BizCard card = new BizCard();
		// appid, not uid, becomes the primary key; uid is the owning account.
		card.id = appid;
		card.uid = uid;
		card.companyId = companyId;
		card.createTime = createtime;
		card.updateTime = updatetime;
		card.setChineseName(chName);
		card.setEnglishName(enName);
		card.setBirthday(birthday);
		card.setCardPic(cardUrl);
		card.setEmailAddress(email1st);
		card.setEmail2nd(email2nd);
		card.setEmail3rd(email3rd);
		card.setCompany(company);
		card.setDepartment(department);
		card.setJob(job);
		card.setMobilePhone(mobilephone);
		card.setHomePhone(homephone);
		card.setOfficePhone(officephone);
		card.setFaxPhone(fax);
		card.setOtherPhone1st(otherPhone1st);
		card.setOtherPhone2nd(otherPhone2nd);
		card.setOtherPhone3rd(otherPhone3rd);
		card.setCompanyAddress(companyAddress);
		card.setCompanyWebsite(companyWebsite);
		return card;
	}
}
