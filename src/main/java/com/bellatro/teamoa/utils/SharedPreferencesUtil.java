/*
 * Reads and writes values in one named SharedPreferences file, and the no-argument getInstance
 * uses a fixed default name. Each getInstance call returns a new object that holds only the name.
 * Each call looks up the file again through the given context.
 */
package com.bellatro.teamoa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称存取 SharedPreferences 中的值
 */
public class SharedPreferencesUtil {

	private static final String DEFAULT_NAME = "teamoa_config";

	private final String mName;

	private SharedPreferencesUtil(String name) {
		mName = name;
	}

	public static SharedPreferencesUtil getInstance() {
		return new SharedPreferencesUtil(DEFAULT_NAME);
	}

	public static SharedPreferencesUtil getInstance(String name) {
		return new SharedPreferencesUtil(name);
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	/** 保存值, 支持 String、Long、Integer、Boolean、Float */
	public void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// The value's runtime type picks the editor method. Any other type, such as a Double, is
		// stored as its toString, and null goes to putString as null, which removes the key.
		if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// apply writes to disk in the background, but reads see the new value at once.
		editor.apply();
	}

	public long getLong(Context context, String key) {
		return getLong(context, key, 0L);
	}

	public long getLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}
}
