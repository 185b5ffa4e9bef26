/*
 * Keeps the logged-in account in a private SharedPreferences file named by PREF_NAME. Each getter
 * reads the file on every call, and each setter writes one key with apply(), which updates the
 * in-memory values at once and writes to disk later. The four public fields are a snapshot taken
 * in the constructor and refreshed only by their own setters and logout on that instance. Other
 * instances returned by getAccount keep their own snapshots.
 */
package com.bellatro.teamoa.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录账户信息, 保存在 SharedPreferences 中; getter 读取已保存的值, setter 立即写入
 */
public class Account {

	private static final String PREF_NAME = "account";

	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_COMPANY_ID = "companyId";
	private static final String KEY_GROUP_ID = "groupId";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_NAME = "name";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_EASEMOB_USER_NAME = "easemobUserName";
	private static final String KEY_EASEMOB_PASSWORD = "easemobPassword";
	private static final String KEY_HAS_PERMISSION = "hasPermission";

	private SharedPreferences mPrefs;

	public String name;
	public String mobile;
	public String easemobUserName;
	public String easemobPassword;

	private Account(Context context) {
		// The application context is used so the Account never holds on to an Activity.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		name = mPrefs.getString(KEY_NAME, null);
		mobile = mPrefs.getString(KEY_MOBILE, null);
		easemobUserName = mPrefs.getString(KEY_EASEMOB_USER_NAME, null);
		easemobPassword = mPrefs.getString(KEY_EASEMOB_PASSWORD, null);
	}

	/** 读取当前保存的账户 */
	public static Account getAccount(Context context) {
		// Each call builds a new instance over the same preference file, so its public fields
		// reflect the file at that moment.
		return new Account(context);
	}

	public String getUid() {
		return mPrefs.getString(KEY_UID, null);
	}

	public void setUid(String uid) {
		mPrefs.edit().putString(KEY_UID, uid).apply();
	}

	public String getToken() {
		return mPrefs.getString(KEY_TOKEN, null);
	}

	public void setToken(String token) {
		mPrefs.edit().putString(KEY_TOKEN, token).apply();
	}

	public String getCompanyId() {
		return mPrefs.getString(KEY_COMPANY_ID, null);
	}

	public void setCompanyId(String companyId) {
		mPrefs.edit().putString(KEY_COMPANY_ID, companyId).apply();
	}

	public String getGroupId() {
		return mPrefs.getString(KEY_GROUP_ID, null);
	}

	public void setGroupId(String groupId) {
		mPrefs.edit().putString(KEY_GROUP_ID, groupId).apply();
	}

	public int getLevel() {
		// Returns 0 when no level is stored, for example after logout.
		return mPrefs.getInt(KEY_LEVEL, 0);
	}

	public void setLevel(int level) {
		mPrefs.edit().putInt(KEY_LEVEL, level).apply();
	}

	public String getName() {
		return mPrefs.getString(KEY_NAME, null);
	}

	public void setName(String name) {
		// The field and the stored key are updated together so that name and getName agree on this
		// instance.
		this.name = name;
		mPrefs.edit().putString(KEY_NAME, name).apply();
	}

	public String getMobile() {
		return mPrefs.getString(KEY_MOBILE, null);
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		mPrefs.edit().putString(KEY_MOBILE, mobile).apply();
	}

	public String getEasemobUserName() {
		return mPrefs.getString(KEY_EASEMOB_USER_NAME, null);
	}

	public void setEasemobUserName(String easemobUserName) {
		this.easemobUserName = easemobUserName;
		mPrefs.edit().putString(KEY_EASEMOB_USER_NAME, easemobUserName).apply();
	}

	public String getEasemobPassword() {
		return mPrefs.getString(KEY_EASEMOB_PASSWORD, null);
	}

	public void setEasemobPassword(String easemobPassword) {
		this.easemobPassword = easemobPassword;
		mPrefs.edit().putString(KEY_EASEMOB_PASSWORD, easemobPassword).apply();
	}

	public boolean isHasPermission() {
		// Defaults to false when nothing is stored.
		return mPrefs.getBoolean(KEY_HAS_PERMISSION, false);
	}

	public void setHasPermission(boolean hasPermission) {
		mPrefs.edit().putBoolean(KEY_HAS_PERMISSION, hasPermission).apply();
	}

	/** 退出登录: 清除保存的账户信息 */
	public void logout() {
		// clear removes every key, including uid, token, level and the permission flag; the public
		// fields are reset to null to match.
		mPrefs.edit().clear().apply();
		name = null;
		mobile = null;
		easemobUserName = null;
		easemobPassword = null;
	}
}
