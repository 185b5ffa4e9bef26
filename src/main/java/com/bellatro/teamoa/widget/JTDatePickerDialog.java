package com.bellatro.teamoa.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog the app opens for birthdays.
 */
public class JTDatePickerDialog extends DatePickerDialog {

	public JTDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
