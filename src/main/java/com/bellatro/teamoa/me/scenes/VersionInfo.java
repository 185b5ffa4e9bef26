/*
 * Holds a version-check result: whether a newer build exists, its update URL and its description,
 * exposed through getters only.
 */
package com.bellatro.teamoa.me.scenes;

/**
 * Answer of the version check.
 */
public class VersionInfo {

	private boolean hasNew;
	private String updateUrl;
	private String content;

	public boolean getHasNew() {
		return hasNew;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getContent() {
		return content;
	}
}
