/*
 * Keeps app-wide settings in one private preferences file: whether the token is still valid, the
 * function and data permission lists as JSON text, member and department counts cached per
 * department, per-module counters and last-sync times, and a new-office-message flag. Every public
 * getter and setter goes through getPrefs() and the small typed helpers, so all values share the
 * file named by PREF_NAME. Nothing is cached in fields: each call reads the file again, and each
 * write is committed with apply(). A key that was never written yields a fixed default (0, "",
 * true or false) rather than an error.
 */
package com.bellatro.teamoa.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.teamoa.app.NoteApplication;

/**
 * 应用级的本地配置: 权限、部门人数缓存、办公红点等
 */
public class SharePref {

	/**
	 * Every key below lives in this one file, so renaming it makes all stored values read as their
	 * defaults.
	 */
	private static final String PREF_NAME = "share_pref";

	private static final String KEY_TOKEN_VALID = "token_valid";
	private static final String KEY_FUNCTION_PERMISSION = "function_permission";
	private static final String KEY_DATA_PERMISSION = "data_permission";
	/**
	 * The four count keys end in an underscore because a department id is appended, e.g.
	 * "all_member_count_" + "d1" gives "all_member_count_d1", so each department keeps its own
	 * entry.
	 */
	private static final String KEY_ALL_MEMBER_COUNT = "all_member_count_";
	private static final String KEY_PERM_MEMBER_COUNT = "perm_member_count_";
	private static final String KEY_ALL_DEPART_COUNT = "all_depart_count_";
	private static final String KEY_PERM_DEPART_COUNT = "perm_depart_count_";
	private static final String KEY_WORK_SHARE_DIAN_NUM = "work_share_dian_num";
	private static final String KEY_WORK_PLAN_DIAN_NUM = "work_plan_dian_num";
	private static final String KEY_WORK_DAILY_DIAN_NUM = "work_daily_dian_num";
	private static final String KEY_WORK_DOC_DIAN_NUM = "work_doc_dian_num";
	private static final String KEY_APPROVE_DIAN_NUM = "approve_dian_num";
	private static final String KEY_NEED_APPROVE_DIAN_NUM = "need_approve_dian_num";
	private static final String KEY_WORK_SHARE_DIAN_SYNC_TIME = "work_share_dian_sync_time";
	private static final String KEY_WORK_PLAN_DIAN_SYNC_TIME = "work_plan_dian_sync_time";
	private static final String KEY_WORK_DAILY_DIAN_SYNC_TIME = "work_daily_dian_sync_time";
	private static final String KEY_WORK_DOC_DIAN_SYNC_TIME = "work_doc_dian_sync_time";
	private static final String KEY_OFFICE_NEW_MESSAGE = "office_new_message";

	/**
	 * Looks the file up on each call through the application instance, so NoteApplication must be
	 * created before any method here runs.
	 */
	private static SharedPreferences getPrefs() {
		return NoteApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as 0, so a count that was never cached cannot be told apart from a
	 * cached zero.
	 */
	private static int getInt(String key) {
		return getPrefs().getInt(key, 0);
	}

	/**
	 * apply() writes to disk in the background, but the in-memory copy is updated at once, so a
	 * read right after a write in the same process sees the new value.
	 */
	private static void putInt(String key, int value) {
		getPrefs().edit().putInt(key, value).apply();
	}

	private static long getLong(String key) {
		return getPrefs().getLong(key, 0);
	}

	private static void putLong(String key, long value) {
		getPrefs().edit().putLong(key, value).apply();
	}

	/**
	 * Defaults to true, so before anything is stored the token counts as valid.
	 */
	public static boolean getTokenValid() {
		return getPrefs().getBoolean(KEY_TOKEN_VALID, true);
	}

	public static void setTokenValid(boolean valid) {
		getPrefs().edit().putBoolean(KEY_TOKEN_VALID, valid).apply();
	}

	/** 功能权限列表(JSON) */
	public static String getFunctionPermission() {
		// Returns "" rather than null when nothing is stored, so callers must handle the empty
		// string before parsing it as JSON.
		return getPrefs().getString(KEY_FUNCTION_PERMISSION, "");
	}

	public static void setFunctionPermission(String permission) {
		getPrefs().edit().putString(KEY_FUNCTION_PERMISSION, permission).apply();
	}

	/** 数据权限列表(JSON) */
	public static String getDataPermission() {
		return getPrefs().getString(KEY_DATA_PERMISSION, "");
	}

	public static void setDataPermission(String permission) {
		getPrefs().edit().putString(KEY_DATA_PERMISSION, permission).apply();
	}

	/** 部门(含下级)的成员总数 */
	public static int getAllMemberCount(String departId) {
		// A null departId is concatenated as the text "null", giving the key
		// "all_member_count_null" rather than an error.
		return getInt(KEY_ALL_MEMBER_COUNT + departId);
	}

	public static void setAllMemberCount(String departId, int count) {
		putInt(KEY_ALL_MEMBER_COUNT + departId, count);
	}

	/** 部门(含下级)有权限查看的成员数 */
	public static int getPermMemberCount(String departId) {
		return getInt(KEY_PERM_MEMBER_COUNT + departId);
	}

	public static void setPermMemberCount(String departId, int count) {
		putInt(KEY_PERM_MEMBER_COUNT + departId, count);
	}

	/**
	 * Uses the same per-department key scheme as the member counts, with its own prefix.
	 */
	public static int getAllDepartCount(String departId) {
		return getInt(KEY_ALL_DEPART_COUNT + departId);
	}

	public static void setAllDepartCount(String departId, int count) {
		putInt(KEY_ALL_DEPART_COUNT + departId, count);
	}

	public static int getPermDepartCount(String departId) {
		return getInt(KEY_PERM_DEPART_COUNT + departId);
	}

	public static void setPermDepartCount(String departId, int count) {
		putInt(KEY_PERM_DEPART_COUNT + departId, count);
	}

	/** 办公模块红点: 新的条数 */
	public static int getWorkShareDianNum() {
		// Each setter replaces the stored number outright; there is no increment here, so callers
		// compute the new total themselves.
		return getInt(KEY_WORK_SHARE_DIAN_NUM);
	}

	public static void setWorkShareDianNum(int num) {
		putInt(KEY_WORK_SHARE_DIAN_NUM, num);
	}

	public static int getWorkPlanDianNum() {
		return getInt(KEY_WORK_PLAN_DIAN_NUM);
	}

	public static void setWorkPlanDianNum(int num) {
		putInt(KEY_WORK_PLAN_DIAN_NUM, num);
	}

	public static int getWorkDailyDianNum() {
		return getInt(KEY_WORK_DAILY_DIAN_NUM);
	}

	public static void setWorkDailyDianNum(int num) {
		putInt(KEY_WORK_DAILY_DIAN_NUM, num);
	}

	public static int getWorkDocDianNum() {
		return getInt(KEY_WORK_DOC_DIAN_NUM);
	}

	public static void setWorkDocDianNum(int num) {
		putInt(KEY_WORK_DOC_DIAN_NUM, num);
	}

	public static int getApproveDianNum() {
		return getInt(KEY_APPROVE_DIAN_NUM);
	}

	public static void setApproveDianNum(int num) {
		putInt(KEY_APPROVE_DIAN_NUM, num);
	}

	public static int getNeedApproveDianNum() {
		return getInt(KEY_NEED_APPROVE_DIAN_NUM);
	}

	public static void setNeedApproveDianNum(int num) {
		putInt(KEY_NEED_APPROVE_DIAN_NUM, num);
	}

	/** 办公模块最后一次查看的时间, 之后的新内容计入红点 */
	public static long getWorkShareDianSyncTime() {
		// Reads 0 until a time has been stored for this module.
		return getLong(KEY_WORK_SHARE_DIAN_SYNC_TIME);
	}

	public static void setWorkShareDianSyncTime(long time) {
		putLong(KEY_WORK_SHARE_DIAN_SYNC_TIME, time);
	}

	public static long getWorkPlanDianSyncTime() {
		return getLong(KEY_WORK_PLAN_DIAN_SYNC_TIME);
	}

	public static void setWorkPlanDianSyncTime(long time) {
		putLong(KEY_WORK_PLAN_DIAN_SYNC_TIME, time);
	}

	public static long getWorkDailyDianSyncTime() {
		return getLong(KEY_WORK_DAILY_DIAN_SYNC_TIME);
	}

	public static void setWorkDailyDianSyncTime(long time) {
		putLong(KEY_WORK_DAILY_DIAN_SYNC_TIME, time);
	}

	public static long getWorkDocDianSyncTime() {
		return getLong(KEY_WORK_DOC_DIAN_SYNC_TIME);
	}

	public static void setWorkDocDianSyncTime(long time) {
		putLong(KEY_WORK_DOC_DIAN_SYNC_TIME, time);
	}

	/** 办公消息是否有新消息 */
	public static boolean getOfficeNewMessage() {
		// Defaults to false, so a fresh install shows no new office message.
		return getPrefs().getBoolean(KEY_OFFICE_NEW_MESSAGE, false);
	}

	public static void setOfficeNewMessage(boolean hasNew) {
		getPrefs().edit().putBoolean(KEY_OFFICE_NEW_MESSAGE, hasNew).apply();
	}
}
