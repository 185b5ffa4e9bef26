// Stand-in for the Baidu map SDK (com.baidu.mapapi): reverse geocoding that knows only the address the location setting gives.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.mLocation = option.mLocation;
		// Unlike the Baidu service, which looks up any point online, only the location setting's
		// point, within 1e-6 degrees, gets an address.
		BDLocation known = LocationClient.settingLocation();
		if (known.getAddrStr() != null && option.mLocation != null
				&& Math.abs(known.getLatitude() - option.mLocation.latitude) < 1e-6
				&& Math.abs(known.getLongitude() - option.mLocation.longitude) < 1e-6) {
			result.mAddress = known.getAddrStr();
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
