/*
 * Orders DynaForm fields by ascending createTime, so fields with createTime 0 come before any with
 * positive times.
 */
package com.bellatro.teamoa.utils;

import com.bellatro.teamoa.contacts.scenes.DynaForm;

import java.util.Comparator;

/**
 * 动态表单字段按创建时间排序; 本地标记字段(创建时间 0)在前
 */
public class ComparatorUtil implements Comparator<DynaForm> {

	@Override
	public int compare(DynaForm lhs, DynaForm rhs) {
		return Long.compare(lhs.createTime, rhs.createTime);
	}
}
