/*
 * Converts between JSON and objects with one shared Gson instance, reused across calls and
 * threads.
 */
package com.bellatro.teamoa.utils;

import com.google.gson.Gson;

/**
 * json 与对象互转
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static <T> T json2obj(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String obj2json(Object obj) {
		return GSON.toJson(obj);
	}
}
