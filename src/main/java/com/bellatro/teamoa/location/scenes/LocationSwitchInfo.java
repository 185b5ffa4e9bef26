package com.bellatro.teamoa.location.scenes;

/**
 * Whether the company has location reporting switched on.
 */
public class LocationSwitchInfo {

	public static final int LOCATION_OFF = 0;
	public static final int LOCATION_ON = 1;

	private int postionSwitch;

	public int getPostionSwitch() {
		return postionSwitch;
	}
}
