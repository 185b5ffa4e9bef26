/*
 * Holds one friend or group request as plain fields with getters and setters. InviteMessgeDao
 * stores lists of these as JSON through Gson, which writes the field names, so renaming a field
 * makes already stored requests lose that value when read back.
 */
package com.bellatro.teamoa.hx.domain;

/**
 * A friend or group request received through the IM service.
 */
public class InviteMessage {

	/**
	 * Gson stores enum constants by name, so renaming a constant makes stored requests with that
	 * status unreadable as that status.
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 对方同意了好友请求 */
		BEAGREED,
		/** 被申请加群 */
		BEAPPLYED
	}

	/**
	 * InviteMessgeDao.deleteMessage matches on this value and removes all requests from that
	 * sender at once.
	 */
	private String from;
	private long time;
	private String reason;
	private String groupId;
	private String groupName;
	private InviteMesageStatus status;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
