package com.bellatro.teamoa.contacts.scenes;

import com.bellatro.teamoa.permission.model.DepartStaff;

/**
 * A person the app lists by name: a customer or a team member.
 */
public abstract class Contacts extends DepartStaff {

	public abstract String getFullName();
}
