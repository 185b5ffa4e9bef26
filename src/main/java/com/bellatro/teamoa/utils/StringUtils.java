/*
 * Null-safe emptiness and email checks, plus id and pinyin helpers that hand off to UUID and
 * PinyinUtil.
 */
package com.bellatro.teamoa.utils;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Long value) {
		// A Long counts as empty when null or zero; unboxing happens only after the null check.
		return value == null || value == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(String[] array) {
		return array != null && array.length > 0;
	}

	/** 生成新的 id */
	public static String getUUID() {
		// A random UUID without its four hyphens, 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 转为拼音, 用于排序与搜索 */
	public static String getPinYin(String text) {
		return PinyinUtil.getPinyin(text);
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
