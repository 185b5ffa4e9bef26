/*
 * Builds a horizontal row of NumberPicker wheels inside the given container, which must be a
 * ViewGroup, and reads the chosen date back as text. initDateTimePicker must run before the other
 * methods: it creates the wheels that setCurrentTextColor, getTime and pickers read, and each call
 * adds another row. The year and month wheels share one listener that keeps the day wheel's
 * maximum at the chosen month's length. Hour and minute wheels exist only when hasSelectTime was
 * passed to the constructor.
 */
package com.bellatro.teamoa.widget.timepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time wheels put into the given container view: year, month, day and, when hasSelectTime,
 * hour and minute. getTime gives "yyyy-MM-dd HH:mm" (or "yyyy-MM-dd").
 */
public class WheelMain {

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	public int screenheight;

	private View mView;
	private boolean mHasSelectTime;
	private NumberPicker mYear;
	private NumberPicker mMonth;
	private NumberPicker mDay;
	private NumberPicker mHour;
	private NumberPicker mMinute;

	public WheelMain(View view, boolean hasSelectTime) {
		mView = view;
		mHasSelectTime = hasSelectTime;
	}

	/**
	 * month is zero-based, as Calendar.MONTH.
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		LinearLayout row = new LinearLayout(mView.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		mYear = addWheel(row, START_YEAR, END_YEAR, year);
		mMonth = addWheel(row, 1, 12, month + 1);
		// daysOf takes a 1-based month, hence month + 1; e.g. year 2024 with month 1 (February)
		// gives a day range of 1 to 29.
		mDay = addWheel(row, 1, daysOf(year, month + 1), day);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Runs after either the year or the month changes; e.g. moving the month to 2 in
				// 2023 lowers the maximum to 28.
				mDay.setMaxValue(daysOf(mYear.getValue(), mMonth.getValue()));
			}
		};
		mYear.setOnValueChangedListener(dayRange);
		mMonth.setOnValueChangedListener(dayRange);
		if (mHasSelectTime) {
			mHour = addWheel(row, 0, 23, hour);
			mMinute = addWheel(row, 0, 59, minute);
		}
		((ViewGroup) mView).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private NumberPicker addWheel(LinearLayout row, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(mView.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Keeps the wheels' inner text field from taking focus, so values are changed by scrolling
		// rather than typing.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Zero width with weight 1 shares the row equally, e.g. each of five wheels gets a fifth.
		row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only year and month decide the result; month -
		// 1 turns the wheels' 1-based month into Calendar's 0-based one.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public void setCurrentTextColor(int color) {
		for (NumberPicker p : pickers()) {
			p.setTextColor(color);
		}
	}

	/**
	 * The platform wheel draws all rows in one colour, so only the current colour applies.
	 */
	public void setOtherItemsTextColor(int color) {
	}

	public void setBackGroundRes(int resId) {
		mView.setBackgroundResource(resId);
	}

	public String getTime() {
		// Locale.CHINA keeps ASCII digits whatever the device locale; e.g. 2024, 3 and 7 give
		// 2024-03-07.
		String date = String.format(Locale.CHINA, "%04d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
		if (!mHasSelectTime) {
			return date;
		}
		return date + String.format(Locale.CHINA, " %02d:%02d", mHour.getValue(), mMinute.getValue());
	}

	private NumberPicker[] pickers() {
		// The hour and minute wheels are null unless hasSelectTime was set, so they are listed
		// only then.
		return mHasSelectTime ? new NumberPicker[] {mYear, mMonth, mDay, mHour, mMinute}
				: new NumberPicker[] {mYear, mMonth, mDay};
	}
}
