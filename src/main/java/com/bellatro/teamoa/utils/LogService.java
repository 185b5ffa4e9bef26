/*
 * Deletes crash log files older than seven days from the app's files directory on a background
 * thread each time the service is started, then stops itself for that start.
 */
package com.bellatro.teamoa.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * 后台清理过期的崩溃日志, 完成后自行停止
 */
public class LogService extends Service {

	/** 日志保留天数 */
	private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				deleteOldLogs();
				// stopSelf with this start id leaves the service running if a later start has come
				// in since.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void deleteOldLogs() {
		File[] files = new File(getFilesDir(), CrashHandler.LOG_DIR).listFiles();
		if (files == null) {
			return;
		}
		long expire = System.currentTimeMillis() - KEEP_MILLIS;
		for (File file : files) {
			if (file.lastModified() < expire) {
				file.delete();
			}
		}
	}
}
