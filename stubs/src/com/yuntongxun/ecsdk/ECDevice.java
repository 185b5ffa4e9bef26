// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): device set-up, with no VoIP service behind it.
package com.yuntongxun.ecsdk;

import android.content.Context;

public class ECDevice {

	public enum ECConnectState {
		CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS
	}

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	private static boolean sInitialized;

	public static void initial(Context context, InitListener listener) {
		sInitialized = true;
		listener.onInitialized();
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void unInitial() {
		sInitialized = false;
	}
}
