package com.bellatro.teamoa.contacts.scenes;

/**
 * A boolean holder that a callback can set.
 */
public class BooleanInfo {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
