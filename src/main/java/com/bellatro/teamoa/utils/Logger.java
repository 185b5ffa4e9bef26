/*
 * Thin wrappers over android.util.Log that log a null message as the text "null" and send a null
 * tag to the app's default tag.
 */
package com.bellatro.teamoa.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

	private static final String DEFAULT_TAG = "teamoa";

	public static void d(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag(tag), String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(DEFAULT_TAG, String.valueOf(msg));
	}

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}
}
