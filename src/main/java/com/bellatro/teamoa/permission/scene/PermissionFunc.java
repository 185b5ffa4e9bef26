/*
 * Answers whether the current user may use a named feature by looking the name up in the
 * function-permission JSON array stored in SharePref. Each public check passes one fixed feature
 * name to hasPermission. The stored string is read and parsed again on every call, so a check made
 * right after the stored list changes already sees it.
 */
package com.bellatro.teamoa.permission.scene;

import android.text.TextUtils;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能权限: 同步时保存的 funcPermissionList(JSON 字符串数组, 如 "business_list")中含有的功能才可用。
 * showTip 为 true 时, 无权限会提示用户。
 */
public class PermissionFunc {

	/**
	 * Exact, case-sensitive match against each array entry, stopping at the first hit. For
	 * example, with ["task_list","task_add"] stored, "task_add" matches at index 1 and returns
	 * true. A null or empty stored string, or one that is not a JSON array, gives false.
	 */
	private static boolean hasPermission(String function, boolean showTip) {
		boolean has = false;
		String permissions = SharePref.getFunctionPermission();
		if (!TextUtils.isEmpty(permissions)) {
			try {
				JSONArray array = new JSONArray(permissions);
				for (int i = 0; i < array.length(); i++) {
					if (function.equals(array.optString(i))) {
						has = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The toast appears only when access is denied and showTip is true, so passing false makes
		// a check that shows nothing.
		if (!has && showTip) {
			ToastUtil.makeText(NoteApplication.getInstance(), R.string.no_function_permission);
		}
		return has;
	}

	/**
	 * The business checks cover listing, viewing, adding, editing and deleting, each as a separate
	 * stored name.
	 */
	public static boolean hasBusinessListPermission(boolean showTip) {
		return hasPermission("business_list", showTip);
	}

	public static boolean hasBusinessViewPermission(boolean showTip) {
		return hasPermission("business_view", showTip);
	}

	public static boolean hasBusinessAddPermission(boolean showTip) {
		return hasPermission("business_add", showTip);
	}

	public static boolean hasBusinessEditPermission(boolean showTip) {
		return hasPermission("business_edit", showTip);
	}

	public static boolean hasBusinessDelPermission(boolean showTip) {
		return hasPermission("business_del", showTip);
	}

	/**
	 * The bizcard checks use the same five actions under the bizcard_ prefix.
	 */
	public static boolean hasBizcardListPermission(boolean showTip) {
		return hasPermission("bizcard_list", showTip);
	}

	public static boolean hasBizcardViewPermission(boolean showTip) {
		return hasPermission("bizcard_view", showTip);
	}

	public static boolean hasBizcardAddPermission(boolean showTip) {
		return hasPermission("bizcard_add", showTip);
	}

	public static boolean hasBizcardEditPermission(boolean showTip) {
		return hasPermission("bizcard_edit", showTip);
	}

	public static boolean hasBizcardDelPermission(boolean showTip) {
		return hasPermission("bizcard_del", showTip);
	}

	/**
	 * The customer checks have no edit entry, only list, view, add and delete.
	 */
	public static boolean hasCustomerListPermission(boolean showTip) {
		return hasPermission("customer_list", showTip);
	}

	public static boolean hasCustomerViewPermission(boolean showTip) {
		return hasPermission("customer_view", showTip);
	}

	public static boolean hasCustomerAddPermission(boolean showTip) {
		return hasPermission("customer_add", showTip);
	}

	public static boolean hasCustomerDelPermission(boolean showTip) {
		return hasPermission("customer_del", showTip);
	}

	/**
	 * The task checks have no view entry.
	 */
	public static boolean hasTaskListPermission(boolean showTip) {
		return hasPermission("task_list", showTip);
	}

	public static boolean hasTaskAddPermission(boolean showTip) {
		return hasPermission("task_add", showTip);
	}

	public static boolean hasTaskEditPermission(boolean showTip) {
		return hasPermission("task_edit", showTip);
	}

	public static boolean hasTaskDelPermission(boolean showTip) {
		return hasPermission("task_del", showTip);
	}

	/**
	 * From here on, most features have only one or two checks.
	 */
	public static boolean hasCheckinAddPermission(boolean showTip) {
		return hasPermission("checkin_add", showTip);
	}

	public static boolean hasRespoolGetPermission(boolean showTip) {
		return hasPermission("respool_get", showTip);
	}

	public static boolean hasWorkplanListPermission(boolean showTip) {
		return hasPermission("workplan_list", showTip);
	}

	public static boolean hasWorkplanAddPermission(boolean showTip) {
		return hasPermission("workplan_add", showTip);
	}

	public static boolean hasWorkplanEditPermission(boolean showTip) {
		return hasPermission("workplan_edit", showTip);
	}

	public static boolean hasWorkshareListPermission(boolean showTip) {
		return hasPermission("workshare_list", showTip);
	}

	public static boolean hasWorkshareAddPermission(boolean showTip) {
		return hasPermission("workshare_add", showTip);
	}

	public static boolean hasWorkdailyListPermission(boolean showTip) {
		return hasPermission("workdaily_list", showTip);
	}

	public static boolean hasAttendanceAddPermission(boolean showTip) {
		return hasPermission("attendance_add", showTip);
	}

	public static boolean hasApproveListPermission(boolean showTip) {
		return hasPermission("approve_list", showTip);
	}

	public static boolean hasWorkdocListPermission(boolean showTip) {
		return hasPermission("workdoc_list", showTip);
	}

	public static boolean hasCalendarListPermission(boolean showTip) {
		return hasPermission("calendar_list", showTip);
	}

	public static boolean hasTeamsaleListPermission(boolean showTip) {
		return hasPermission("teamsale_list", showTip);
	}

	/**
	 * Also covers saleassess_list, with the same false result and optional toast as every other
	 * check.
	 */
	public static boolean hasSaleassessListPermission(boolean showTip) {
		return hasPermission("saleassess_list", showTip);
	}
}
