/*
 * Reads the activity's default display metrics once, in the constructor, and returns the width and
 * height in pixels from that snapshot.
 */
package com.bellatro.teamoa.widget.timepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display size of an activity, in pixels.
 */
public class ScreenInfo {

	private DisplayMetrics mMetrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	public int getWidth() {
		return mMetrics.widthPixels;
	}

	public int getHeight() {
		return mMetrics.heightPixels;
	}
}
