/*
 * Holds one pending request id in a static field, with -1 meaning none; removeUid resets it to -1.
 */
package com.bellatro.teamoa.utils;

/**
 * 暂存下一个请求的标识, 取出后由调用方清除
 */
public class RequestIds {

	private static int sUid = -1;

	public static void setUid(int uid) {
		sUid = uid;
	}

	public static int getUid() {
		return sUid;
	}

	public static void removeUid() {
		sUid = -1;
	}
}
