// Stand-in for the Easemob IM SDK (com.easemob): SDK log helper.
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
