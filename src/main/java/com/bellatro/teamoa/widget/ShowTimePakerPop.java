/*
 * Each show opens a new system date dialog set to today. The listener must not be null, since
 * onDateSet calls it without a check.
 */
package com.bellatro.teamoa.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for date form fields; the picked date goes to the TimeListener as "yyyy-MM-dd".
 */
public class ShowTimePakerPop {

	public interface TimeListener {
		void onShowTime(String time);
	}

	private Context mContext;
	private TimeListener mListener;

	public ShowTimePakerPop(Context context, TimeListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void show() {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, so index 0 prints as 01; the fixed locale
				// keeps the digits ASCII.
				mListener.onShowTime(String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
