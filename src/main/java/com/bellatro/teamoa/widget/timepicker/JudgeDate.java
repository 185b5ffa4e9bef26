/*
 * isDate parses in strict mode from the start of the string and accepts it only when the whole
 * string is consumed; a null string gives false.
 */
package com.bellatro.teamoa.widget.timepicker;

import java.text.ParseException;
import java.text.ParsePosition;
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
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			// Trailing text after a valid date fails the length check.
			if (format.parse(date, position) == null || position.getIndex() != date.length()) {
				throw new ParseException(date, position.getIndex());
			}
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
