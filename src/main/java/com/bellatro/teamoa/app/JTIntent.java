/*
 * An Android Intent subclass that adds one untyped putExtra overload and gathers the string keys
 * used to pass data between screens. Each constructor only forwards to the matching Intent
 * constructor, so apart from that overload a JTIntent behaves like a plain Intent. Extras are
 * matched by exact string value, so sender and receiver must use the same constant. The
 * "intent.extra" or "intent.action" wording inside a key is only part of the string and has no
 * effect on how the Intent treats it.
 */
package com.bellatro.teamoa.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;

public class JTIntent extends Intent {

	public JTIntent() {
		super();
	}

	/**
	 * Explicit form: the Intent targets cls inside the package of packageContext.
	 */
	public JTIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	/**
	 * Copy form: starts from the fields of the given Intent, including its extras.
	 */
	public JTIntent(Intent o) {
		super(o);
	}

	/**
	 * Sets the action, data URI and explicit component in one call.
	 */
	public JTIntent(String action, Uri uri, Context packageContext,
			Class<?> cls) {
		super(action, uri, packageContext, cls);
	}

	public JTIntent(String action, Uri uri) {
		super(action, uri);
	}

	public JTIntent(String action) {
		super(action);
	}

	/**
	 * Picks a typed Intent overload from the runtime type of value, checked in this order:
	 * CharSequence, then Parcelable, then ArrayList. A String therefore goes in as a CharSequence
	 * extra, while an Integer or Boolean matches no branch and throws. Java picks this method over
	 * Intent's typed overloads only when the argument's static type has no typed overload, for
	 * example Object. It returns void rather than the Intent, so calls cannot be chained.
	 */
	public void putExtra(String key, Object value) {
		if (value instanceof CharSequence) {
			putExtra(key, (CharSequence) value);
		} else if (value instanceof Parcelable) {
			putExtra(key, (Parcelable) value);
		} else if (value instanceof ArrayList) {
			// The cast is unchecked, and the list's elements are not inspected here. The caller
			// must pass a list that already holds only Parcelable items.
			putParcelableArrayListExtra(key, (ArrayList<Parcelable>) value);
		} else {
			// Also reached for a null value, because instanceof is false for null.
			throw new RuntimeException("No matching type");
		}
	}

	public static final String EXTRA_BIZ_IS_FIRST = "bellatro.intent.extra.IS_FIRST";

	/**
	 * 数据来源flag
	 */
	public static final String EXTRA_BIZ_FLAG = "bellatro.intent.extra.BIZ_FLAG";

	/**
	 * 从详细界面编辑
	 */
	public static final String EXTRA_BIZ_EDIT_STATUS = "bellatro.intent.extra.BIZ_EDIT_STATUS";

	/**
	 * Key for an array of contacts. Its value differs from EXTRA_SELECTED_CONTACT_ARRAY, so extras
	 * stored under one key are not found under the other.
	 */
	public static final String EXTRA_CONTACT_ARRAY = "bellatro.intent.extra.CONTACT_ARRAY";

	/**
	 * 操作商机类型
	 */
	public static final String EXTRA_BIZ_FOLLOW = "bellatro.intent.action.BIZ_FOLLOW";

	/**
	 * 商机状态
	 */
	public static final String EXTRA_BIZ_STATUS = "bellatro.intent.action.BIZ_STATUS";

	/**
	 * 是否为从享报录入的联系人数据
	 */
	public static final String EXTRA_CONTACT_DATA = "bellatro.intent.extra.CONTACT";
	public static final String EXTRA_CONTACT_ID = "bellatro.intent.extra.CONTACT_ID";

	/**
	 * The key text contains "intent.action", but it is used like any extra key; it is never set as
	 * the Intent's action.
	 */
	public static final String EXTRA_TAKE_PICTURE_URI = "bellatro.intent.action.TAKE_PICTURE_URI";

	public static final String EXTRA_OPPORTUNITY_DATA = "bellatro.intent.action.OPPORTUNITY_DATA";

	public static final String EXTRA_TASK_DATA = "bellatro.intent.extra.TASK_DATA";

	public static final String EXTRA_TASK_TIME = "bellatro.intent.extra.TASK_TIME";

	public static final String EXTRA_CALL_TIME = "bellatro.intent.action.CALL_TIME";

	/**
	 * 是否为从享报录入的考勤数据
	 */
	public static final String EXTRA_CHECKIN_DATA = "bellatro.intent.extra.CHECKIN_DATA";

	/**
	 * 老版本的商机跟进列表
	 */
	public static final String EXTRA_OTHER_BIZ_FOLLOW = "bellatro.intent.extra.OTHER_BIZ_FOLLOW";

	/**
	 * 商机跟进-个人提交审批 PK
	 */
	public static final String EXTRA_BIZ_FOLLOW_SUBMIT = "bellatro.intent.action.BIZ_FOLLOW_SUBMIT";

	public static final String EXTRA_BIZ_FOLLOW_PRODUCT = "bellatro.intent.action.BIZ_FOLLOW_PRODUCT";

	/**
	 * 商机跟进-执行签到动作 PK
	 */
	public static final String EXTRA_BIZ_FOLLOW_CHECKIN = "bellatro.intent.action.BIZ_FOLLOW_CHECKIN";

	/**
	 * 商机跟进-签到数据
	 */
	public static final String EXTRA_BIZ_FOLLOW_CHECKIN_DATA = "bellatro.intent.action.BIZ_FOLLOW_CHECKIN_DATA";

	/**
	 * 选择多个商机结果 PK
	 */
	public static final String EXTRA_BIZ_DATA_ARRAY = "bellatro.intent.extra.BIZ_DATA_ARRAY";

	/**
	 * 选中的商机PK
	 */
	public static final String EXTRA_BIZ_DATA = "bellatro.intent.extra.BIZ_DATA";

	/**
	 * 选择多个日程PK
	 */
	public static final String EXTRA_PLAN_DATA_ARRAY = "bellatro.intent.extra.PLAN_DATA_ARRAY";

	public static final String EXTRA_PLAN_DATA = "bellatro.intent.extra.PLAN_DATA";

	public static final String EXTRA_WEB_VIEW_URL = "bellatro.intent.extra.WEB_VIEW_URL";

	public static final String EXTRA_PRODUCT_ARRAY = "bellatro.intent.extra.PRODUCT_ARRAY";

	/**
	 * 选择多个汇报PK
	 */
	public static final String EXTRA_REPORT_DATA_ARRAY = "bellatro.intent.extra.REPORT_DATA_ARRAY";

	public static final String EXTRA_REPORT_DATA = "bellatro.intent.extra.REPORT_DATA";

	/**
	 * 选择多个联系人
	 */
	public static final String EXTRA_SELECTED_CONTACT_ARRAY = "bellatro.intent.extra.SELECTED_CONTACT_ARRAY";

	/**
	 * 进入名片识别结果修改界面标示
	 */
	public static final String EXTRA_BIZCARD_DATA = "bellatro.intent.extra.BIZCARD_DATA";

	/**
	 * 商机筛选因子
	 */
	public static final String EXTRA_BIZ_FILTER_FACTOR = "bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR";

	/**
	 * 名片筛选因子
	 */
	public static final String EXTRA_BIZCARD_PATH = "bellatro.intent.extra.BIZCARD_PATH";

	/**
	 * 来源
	 */
	public static final String EXTRA_SOURCE = "bellatro.intent.extra.SOURCE";

	/**
	 * 参与人角标
	 */
	public static final String EXTRA_ANIM_RESOURCE = "bellatro.intent.extra.ANIM_RESOURCE";

	/**
	 * 是否需要编辑
	 */
	public static final String IS_NEED_EDIT = "bellatro.intent.action.IS_DEIT";
	/**
	 * 将通讯录的数据新增为客户
	 */
	public static final String IS_NEW_CUSTOMER = "bellatro.intent.action.IS_NEW_CUSTOMER";

	/**
	 * 从客户分组进入客户选择列表
	 */
	public static final String EXTRA_CUSTOMER_GROUP = "bellatro.intent.action.CUSTOMER_GROUP";
	/**
	 * 新增联系人
	 */
	public static final String ACTION_NEW = "bellatro.intent.action.NEW";
	/**
	 * 更新联系人
	 */
	public static final String ACTION_UPDATE = "bellatro.intent.action.UPDATE";
	/**
	 * 跳转到客户从分组新增联系人
	 */
	public static final String EXTRA_CUSTOMER_ADD_FROM_GROUP = "bellatro.intent.action.ADD_FROM_GROUP";

	/**
	 * 选择处理人
	 */
	public static final String EXTRA_CHOICE_CHARGER = "bellatro.intent.extra.CHOICE_CHARGER";

	/**
	 * The value of ADD_CARD, like BIZ_PATH below, has the same prefix as the extra keys, so the
	 * prefix alone does not show whether a string is used as an action or as an extra key.
	 */
	public static final String ADD_CARD = "bellatro.intent.action.ADD_CARD";

	public static final String BIZ_PATH = "bellatro.intent.action.BIZ_PATH";

	/**
	 * 项目动态
	 */
	public static final String EXTRA_POOL_LOG ="bellatro.intent.action.POOL_LOG";

	/**
	 * 详细内容预览
	 */
	public static final String EXTRA_OTHER_DETAIL="bellatro.intent.action.EXTRA_OTHER_DETAIL";

}
