package com.bellatro.teamoa.hx;

import android.app.Activity;

import com.bellatro.teamoa.app.NoteApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat helper: also knows which of its chat screens are in the foreground, so the
 * notifier can tell an open screen from the background.
 */
public class TcrmHXSDKHelper extends HXSDKHelper {
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	public static TcrmHXSDKHelper getInstance() {
		return NoteApplication.hxSDKHelper;
	}

	public synchronized void pushActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public synchronized boolean hasForegroundActivity() {
		return !mActivityList.isEmpty();
	}
}
