// Stand-in for the Baidu location SDK (com.baidu.location): positions come from the system property teamoa.location ("lat,lon[,address]").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	public static final String SETTING = "teamoa.location";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mFix = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = settingLocation();
			for (BDLocationListener listener : mListeners) {
				listener.onReceiveLocation(location);
			}
			if (mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mFix);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mFix);
	}

	/** The position the setting gives, or a failed fix (TypeCriteriaException) without one. */
	public static BDLocation settingLocation() {
		BDLocation location = new BDLocation();
		// Positions come from this system property, not from GPS or network as in the Baidu SDK; a
		// value without a comma or with a non-number throws.
		String value = System.getProperty(SETTING);
		if (value == null || value.trim().isEmpty()) {
			return location;
		}
		String[] parts = value.split(",", 3);
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		if (parts.length > 2) {
			location.setAddrStr(parts[2].trim());
		}
		location.setLocType(BDLocation.TypeNetWorkLocation);
		return location;
	}
}
