/*
 * Records the user's position while it runs: onCreate sets up a Baidu LocationClient with a fixed
 * scan interval, onStartCommand starts it, and each network-based fix is written as a new
 * LocationInfo row marked for sync. Fixes of any other type are dropped. onDestroy stops the
 * client.
 */
package com.bellatro.teamoa.location.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.location.scenes.LocationInfo;
import com.bellatro.teamoa.utils.Logger;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.UUID;

/**
 * 定位服务：公司开启定位时，每隔一段时间记录一次当前位置 (t_location)
 */
public class LocationService extends Service {
	private static final String TAG = "LocationService";
	/**
	 * 5 * 60 * 1000 = 300000 ms, so the client reports about every five minutes.
	 */
	private static final int SCAN_SPAN = 5 * 60 * 1000;
	/** 百度地图 */
	private static final int MAP_TYPE_BAIDU = 1;

	private LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(SCAN_SPAN);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only network-located fixes are stored; GPS fixes and failed results are ignored.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					save(location);
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start request, including repeats from ListenerLocationService, while the
		// client itself is built only once in onCreate.
		mLocationClient.start();
		return START_STICKY;
	}

	/**
	 * Builds a complete row with a random UUID id, the account's uid and companyId, and one
	 * timestamp for time, createTime and updateTime.
	 */
	private void save(BDLocation location) {
		Account account = Account.getAccount(this);
		LocationInfo info = new LocationInfo();
		info.id = UUID.randomUUID().toString();
		info.uid = account.getUid();
		info.companyId = account.getCompanyId();
		info.mapType = MAP_TYPE_BAIDU;
		// Stored as "lat,lng", with ",address" appended when Baidu supplies one, e.g. "31.2,121.5"
		// or "31.2,121.5,<address>".
		info.locationInfo = location.getLatitude() + "," + location.getLongitude()
				+ (location.getAddrStr() == null ? "" : "," + location.getAddrStr());
		info.time = System.currentTimeMillis();
		info.createTime = info.updateTime = info.time;
		// Marks the row as a new local record, so a later sync can send it as an addition.
		info.syncState = SyncState.Add.getRemark();
		try {
			// If the insert fails, the error is only logged and that fix is lost.
			OpenHelperManager.getHelper(this, DatabaseHelper.class).getDAO(LocationInfo.class).create(info);
		} catch (SQLException e) {
			Logger.e(TAG, "save location failed: " + e.getMessage());
		} finally {
			// OpenHelperManager counts its users, so each getHelper here is matched by this
			// release even when the insert throws.
			OpenHelperManager.releaseHelper();
		}
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
