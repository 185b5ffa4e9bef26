/*
 * Converts dip to pixels using the system density, rounding to nearest: 10 dip at density 1.5
 * gives 15.
 */
package com.bellatro.teamoa.utils;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	public static int dip2px(float dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
