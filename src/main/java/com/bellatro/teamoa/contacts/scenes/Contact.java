package com.bellatro.teamoa.contacts.scenes;

/**
 * An entry of the phone book. isCustomer marks one that is already a customer.
 */
public class Contact {

	public String id;
	public String displayName;
	public String phone;
	public String email;
	public boolean isCustomer;
}
