/*
 * Static date helpers: formatting and parsing with fixed patterns in the China locale, the weekday
 * name of a time, and the start and end instants of the current week, month, quarter and year in
 * the default time zone. Each end is the next period's start minus 1 ms, so periods meet without
 * overlapping.
 */
package com.bellatro.teamoa.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化、解析与时间段计算
 */
public class DateUtil {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String MIDDLE_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String FULL_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 星期, 下标与 Calendar.DAY_OF_WEEK - 1 对应(周日为 0) */
	public static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(String pattern, long time) {
		// Builds a new SimpleDateFormat per call, since that class is not thread-safe and these
		// methods are static.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 解析 yyyy-MM-dd 格式的日期, 无法解析时返回 0 */
	public static long parseToChinaDate(String date) {
		return parseToChinaDate(DATE_PATTERN, date);
	}

	/** 按给定格式解析日期, 无法解析时返回 0 */
	public static long parseToChinaDate(String pattern, String date) {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			Logger.e("DateUtil", "parse error: " + date);
			return 0;
		}
	}

	/** yyyy-MM-dd */
	public static String formatToChinaDate(long time) {
		return format(DATE_PATTERN, time);
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatToMillDate(long time) {
		return format(MIDDLE_DATE_TIME_PATTERN, time);
	}

	/** yyyy-MM-dd HH:mm */
	public static String convertDateToFormat(long time) {
		return format(MIDDLE_DATE_TIME_PATTERN, time);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String currentTimestamp(long time) {
		return format(FULL_DATE_TIME_PATTERN, time);
	}

	/** 时间所在的星期, 取值见 WEEK */
	public static String DateToWeek(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// DAY_OF_WEEK runs from SUNDAY 1 to SATURDAY 7, so subtracting 1 gives the WEEK index.
		return WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Calendar startOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** 本周一 00:00:00.000 */
	public static long getMondayOfThisWeek() {
		Calendar cal = startOfDay(Calendar.getInstance());
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Weeks run Monday to Sunday here: Wednesday (4) gives 2 - 4 = -2 days, while Sunday (1)
		// gives -6, back to the Monday before it.
		int offset = dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return cal.getTimeInMillis();
	}

	/** 本周日 23:59:59.999 */
	public static long getSundayOfThisWeek() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getMondayOfThisWeek());
		cal.add(Calendar.DAY_OF_MONTH, 7);
		return cal.getTimeInMillis() - 1;
	}

	/** 本月第一天 00:00:00.000 */
	public static long startOfThisMonth() {
		Calendar cal = startOfDay(Calendar.getInstance());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis();
	}

	/** 本月最后一天 23:59:59.999 */
	public static long endOfThisMonth() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startOfThisMonth());
		// Adding one month to the 1st and subtracting 1 ms lands on the last day whatever the
		// month's length, for example 29 February in a leap year.
		cal.add(Calendar.MONTH, 1);
		return cal.getTimeInMillis() - 1;
	}

	public static long getCurrentMonthStartTime() {
		return startOfThisMonth();
	}

	public static long getCurrentMonthEndTime() {
		return endOfThisMonth();
	}

	/** 本季度第一天 00:00:00.000 */
	public static long getCurrentQuarterStartTime() {
		Calendar cal = startOfDay(Calendar.getInstance());
		// Day 1 is set first so that moving the month from, say, the 31st cannot overflow into the
		// following month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Integer division snaps to the quarter's first month: August (7) gives 7 / 3 * 3 = 6,
		// which is July.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
		return cal.getTimeInMillis();
	}

	/** 本季度最后一天 23:59:59.999 */
	public static long getCurrentQuarterEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getCurrentQuarterStartTime());
		cal.add(Calendar.MONTH, 3);
		return cal.getTimeInMillis() - 1;
	}

	/** 本年第一天 00:00:00.000 */
	public static long getCurrentYearStartTime() {
		Calendar cal = startOfDay(Calendar.getInstance());
		// DAY_OF_YEAR 1 is 1 January of the current year.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return cal.getTimeInMillis();
	}

	/** 本年最后一天 23:59:59.999 */
	public static long getCurrentYearEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getCurrentYearStartTime());
		cal.add(Calendar.YEAR, 1);
		return cal.getTimeInMillis() - 1;
	}
}
