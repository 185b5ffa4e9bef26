/*
 * Shows a short toast; the int overload takes a string resource id, so a plain number passed there
 * is not printed.
 */
package com.bellatro.teamoa.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示短提示
 */
public class ToastUtil {

	public static void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void makeText(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
