package com.bellatro.teamoa.contacts.scenes;

/**
 * One dated contact event of a customer (a call or a visit) for the customer's history.
 */
public class CustomerEachDomain {

	private long creatTime;
	private String type;

	public CustomerEachDomain(long creatTime, String type) {
		this.creatTime = creatTime;
		this.type = type;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public String getType() {
		return type;
	}
}
