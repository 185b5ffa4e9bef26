package com.bellatro.teamoa.schedule.scenes;

/**
 * One cell of the office grid: a title string, an icon and whether it shows a new-item dot.
 */
public class OfficeInfo {

	private Integer nameRes;
	private Integer iconRes;
	private boolean notify;

	public OfficeInfo(Integer nameRes, Integer iconRes, boolean notify) {
		this.nameRes = nameRes;
		this.iconRes = iconRes;
		this.notify = notify;
	}

	public Integer getNameRes() {
		return nameRes;
	}

	public Integer getIconRes() {
		return iconRes;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}
}
