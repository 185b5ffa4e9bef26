package com.bellatro.teamoa.widget.timepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Tells whether a string is a date in a given pattern.
 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		if (date == null) {
			return false;
		}
		try {
			new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
