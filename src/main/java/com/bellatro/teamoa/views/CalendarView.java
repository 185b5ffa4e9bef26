package com.bellatro.teamoa.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;
import java.util.Map;

/**
 * The schedule calendar: the month calendar of me.ui.view with the days that have tasks or
 * birthdays marked.
 */
public class CalendarView extends com.bellatro.teamoa.me.ui.view.CalendarView {

	public interface OnDateChangeListener extends com.bellatro.teamoa.me.ui.view.CalendarView.OnDateChangeListener {
	}

	public CalendarView(Context context) {
		super(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHasEventDates(Map<String, List<Object>> events) {
		setEventDates(events.keySet());
	}
}
