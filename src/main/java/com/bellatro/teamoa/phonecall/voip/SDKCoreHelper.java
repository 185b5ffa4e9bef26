package com.bellatro.teamoa.phonecall.voip;

import android.content.Context;

import com.bellatro.teamoa.utils.Logger;
import com.yuntongxun.ecsdk.ECDevice;

/**
 * Holds the VoIP SDK's state for the app: set up once, and left on logout.
 */
public class SDKCoreHelper {
	private static final String TAG = "SDKCoreHelper";
	private static ECDevice.ECConnectState sConnectState = ECDevice.ECConnectState.CONNECT_FAILED;

	public static void init(Context context) {
		if (ECDevice.isInitialized()) {
			return;
		}
		sConnectState = ECDevice.ECConnectState.CONNECTING;
		ECDevice.initial(context.getApplicationContext(), new ECDevice.InitListener() {
			@Override
			public void onInitialized() {
				sConnectState = ECDevice.ECConnectState.CONNECT_SUCCESS;
			}

			@Override
			public void onError(Exception exception) {
				Logger.e(TAG, "VoIP init failed: " + exception);
				sConnectState = ECDevice.ECConnectState.CONNECT_FAILED;
			}
		});
	}

	public static ECDevice.ECConnectState getConnectState() {
		return sConnectState;
	}

	/** Leaves the VoIP service; isNotice (tell the user) has nothing to show here. */
	public static void logout(boolean isNotice) {
		ECDevice.unInitial();
		sConnectState = ECDevice.ECConnectState.CONNECT_FAILED;
	}
}
