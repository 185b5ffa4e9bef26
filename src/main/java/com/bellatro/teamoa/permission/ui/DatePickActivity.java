/*
 * Lets the user pick a date on a CalendarView and returns it to the caller as the long extra
 * "chooseTime" with RESULT_OK. The calendar listener keeps currentDate up to date. The all-day
 * button stores ALLDATE and returns at once, while the header OK button returns whatever
 * currentDate holds.
 */
package com.bellatro.teamoa.permission.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.me.ui.view.CalendarView;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.ToastUtil;

public class DatePickActivity extends BaseActivity {
	
	/**
	 * Returned in place of a real time when the all-day button is pressed; callers must check for
	 * it before reading chooseTime as a date.
	 */
	public final static long ALLDATE = 1l;
	
	private CalendarView mCalendarView;
	
	/**
	 * 当前用户选择的日期
	 */
	private long currentDate;
	
	private CalendarView.OnDateChangeListener dateChange = new CalendarView.OnDateChangeListener() {
		@Override
		public void onDateChanged(long time) {
			currentDate = time;
			String date = DateFormat.format(DateUtil.DATE_PATTERN, time)
					.toString();
			Logger.d("kami", "date = " + date);
		}
	};
	
	private View.OnClickListener allDayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentDate = ALLDATE;
			chooseDay();
		}
	};
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_date_pick;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		setHeaderTitle(R.string.choose_date);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.btn_ok);
		
		// Starts at the current time, so pressing OK without touching the calendar returns now.
		currentDate = System.currentTimeMillis();
		
		mCalendarView = (CalendarView)findViewById(R.id.report_calendar);
		mCalendarView.setOnDateChangeListener(dateChange);
		mCalendarView.setOnAllDayBtnClick(allDayClickListener);
	}
	
	@Override
	protected void onHeaderRightClick() {
		chooseDay();
	}
	
	private void chooseDay() {
		// Zero is the only rejected value, and since currentDate starts at now it is reached only
		// if the calendar reports 0.
		if(currentDate == 0) {
			ToastUtil.makeText(this, "请选择一个日期");
		}else{
			Intent data = new Intent();
			data.putExtra("chooseTime", currentDate);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
