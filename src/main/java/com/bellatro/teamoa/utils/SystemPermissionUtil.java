/*
 * Tells whether the app holds READ_CONTACTS, asked through the application object so no activity
 * is needed.
 */
package com.bellatro.teamoa.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import com.bellatro.teamoa.app.NoteApplication;

/**
 * 系统权限检查
 */
public class SystemPermissionUtil {

	public static boolean hasReadContactPermision() {
		return NoteApplication.getInstance().checkCallingOrSelfPermission(
				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}
}
