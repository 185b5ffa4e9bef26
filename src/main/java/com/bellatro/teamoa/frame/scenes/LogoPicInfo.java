package com.bellatro.teamoa.frame.scenes;

/**
 * The company logo as company/checklogo returns it.
 */
public class LogoPicInfo {

	private String logoUrl;

	public String getLogoUrl() {
		return logoUrl;
	}
}
