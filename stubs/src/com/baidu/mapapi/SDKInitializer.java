// Stand-in for the Baidu map SDK (com.baidu.mapapi): SDK start-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
		// the stand-in needs no set-up
	}
}
