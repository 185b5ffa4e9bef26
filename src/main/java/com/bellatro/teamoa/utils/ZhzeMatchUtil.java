/*
 * Whole-string regex checks that return false for null: an email shape, a signed whole number or a
 * signed decimal.
 */
package com.bellatro.teamoa.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class ZhzeMatchUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern INTEGER = Pattern.compile("^-?\\d+$");
	/**
	 * Digits are needed on both sides of the point, so "1." and ".5" fail, "-0.5" passes, and
	 * plain integers fail.
	 */
	private static final Pattern FLOAT = Pattern.compile("^-?\\d+\\.\\d+$");

	public static boolean isValidEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isIntegerNumber(String str) {
		return str != null && INTEGER.matcher(str).matches();
	}

	public static boolean isFloatPointNumber(String str) {
		return str != null && FLOAT.matcher(str).matches();
	}
}
