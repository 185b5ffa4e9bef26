/*
 * Forwards an analytics event with one label to MobclickAgent, adding nothing of its own.
 */
package com.bellatro.teamoa.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计事件
 */
public class MobclickAgentUtils {

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}
}
