/*
 * Keeps position reporting going: while this service runs, a screen-on or unlock broadcast starts
 * LocationService again whenever NoteApplication.locationSwitch is set. The receiver is registered
 * in onCreate and removed in onDestroy, so it lives exactly as long as the service.
 */
package com.bellatro.teamoa.location.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bellatro.teamoa.app.NoteApplication;

/**
 * 守护定位服务：屏幕点亮或解锁时，若定位开关仍开启，重新拉起 LocationService
 */
public class ListenerLocationService extends Service {

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NoteApplication.locationSwitch) {
				startService(new Intent(context, LocationService.class));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Screen-on broadcasts reach only receivers registered in code, which is why the filter is
		// built here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, which brings the
		// receiver back.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
